package cn.cylatra.alive.library;

import android.app.Application;
import android.content.Intent;
import android.os.Build;

import cn.cylatra.alive.library.config.ForegroundNotification;
import cn.cylatra.alive.library.config.KeepLiveService;
import cn.cylatra.alive.library.service.LocalService;
import cn.cylatra.alive.library.service.RemoteService;

/**
 * Keeps the app alive: a foreground service (LocalService) that binds a guard service in its own
 * process (RemoteService) and restarts it when it dies, until stopWork.
 */
public final class KeepLive {

    public enum RunMode {
        /** The service runs in the foreground with a visible notification. */
        ROGUE
    }

    /**
     * These are set by startWork and read by LocalService when it is created, so startWork must
     * come first.
     */
    public static RunMode runMode;
    public static ForegroundNotification foregroundNotification;
    public static KeepLiveService keepLiveService;
    public static boolean sendStatusWhenScreenOn;
    public static int sendStatusScreenOnTime;
    /**
     * Volatile because the guard connection's callback reads it to decide whether to restart the
     * guard. It is false after stopWork.
     */
    public static volatile boolean working;

    public static void startWork(Application application, RunMode runMode,
                                 ForegroundNotification foregroundNotification, KeepLiveService keepLiveService) {
        KeepLive.runMode = runMode;
        KeepLive.foregroundNotification = foregroundNotification;
        KeepLive.keepLiveService = keepLiveService;
        working = true;
        Intent intent = new Intent(application, LocalService.class);
        // From API 26 a start from the background needs startForegroundService, and
        // LocalService.onCreate then calls startForeground.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            application.startForegroundService(intent);
        } else {
            application.startService(intent);
        }
    }

    public static void stopWork(Application application) {
        // Cleared before the services stop, so losing the guard while stopping does not start it
        // again.
        working = false;
        application.stopService(new Intent(application, LocalService.class));
        application.stopService(new Intent(application, RemoteService.class));
    }
}
