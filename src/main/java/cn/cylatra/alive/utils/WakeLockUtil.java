/*
 * Wakes the screen with a timed bright wake lock and releases a lock only while it is still held.
 */
package cn.cylatra.alive.utils;

import android.content.Context;
import android.os.PowerManager;

public class WakeLockUtil {

    /**
     * Wakes the screen and keeps it on for at most timeout milliseconds.
     */
    @SuppressWarnings("deprecation")
    public static PowerManager.WakeLock acquireWakeLock(Context context, long timeout) {
        PowerManager powerManager = (PowerManager) context.getSystemService(Context.POWER_SERVICE);
        PowerManager.WakeLock wakeLock = powerManager.newWakeLock(
                PowerManager.SCREEN_BRIGHT_WAKE_LOCK | PowerManager.ACQUIRE_CAUSES_WAKEUP, "alive:wakeScreen");
        // The timeout releases the lock by itself, so release may find it already gone. release
        // therefore checks isHeld first, because releasing an unheld counted lock throws.
        wakeLock.acquire(timeout);
        return wakeLock;
    }

    public static void release(PowerManager.WakeLock wakeLock) {
        if (wakeLock != null && wakeLock.isHeld()) {
            wakeLock.release();
        }
    }
}
