package cn.cylatra.alive.library.config;

import android.content.Context;
import android.content.Intent;

/**
 * Told when the keep-alive notification is tapped and when the app goes to the foreground or the
 * background.
 */
public interface ForegroundNotificationClickListener {
    /**
     * intent is the one the notification's PendingIntent delivers to LocalService.
     */
    void foregroundNotificationClick(Context context, Intent intent);

    void onForeground();

    void onBack();
}
