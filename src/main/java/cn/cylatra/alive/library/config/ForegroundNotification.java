/*
 * Holds the keep-alive notification's title, description and tap/foreground listener, fixed once
 * built; LocalService reads them through KeepLive.foregroundNotification.
 */
package cn.cylatra.alive.library.config;

/**
 * The keep-alive notification's settings.
 */
public class ForegroundNotification {
    public final String title;
    public final String description;
    public final ForegroundNotificationClickListener clickListener;

    public ForegroundNotification(String title, String description, ForegroundNotificationClickListener clickListener) {
        this.title = title;
        this.description = description;
        this.clickListener = clickListener;
    }
}
