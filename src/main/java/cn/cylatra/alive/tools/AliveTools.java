/*
 * Holds the keep-alive settings, which are set one at a time, and passes them to KeepLive in
 * startAlive. startAlive also sets the recents exclusion on the app's current tasks, and stopAlive
 * stops KeepLive and clears the success flag. A single shared instance keeps this state between
 * calls, so a value set once stays for later starts until it is changed. It also counts started
 * activities, so the listener given to startAlive learns when the app comes to the foreground or
 * goes to the background. Finally, it opens the home screen and the overlay and battery
 * optimisation screens, using the request codes named above.
 */
package cn.cylatra.alive.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import cn.cylatra.alive.library.KeepLive;
import cn.cylatra.alive.library.config.ForegroundNotification;
import cn.cylatra.alive.library.config.ForegroundNotificationClickListener;
import cn.cylatra.alive.library.config.KeepLiveService;

/**
 * The keep-alive settings, and the settings screens the module opens. Request codes match
 * AliveModule.onActivityResult: 100 overlay permission, 101 ignore battery optimisation, 102
 * battery optimisation settings, 103 overlay settings.
 */
public class AliveTools {
    /**
     * Created eagerly. getInstance always returns this same object.
     */
    private static final AliveTools INSTANCE = new AliveTools();

    /**
     * Callers set this flag through setAliveSuccess; stopAlive clears it.
     */
    private boolean aliveSuccess;
    private String title;
    private String description;
    private KeepLive.RunMode runMode;
    private boolean hideFromTaskList;
    private boolean sendStatusWhenScreenOn;
    /**
     * The number of seconds between status reports, 60 until changed. LocalService multiplies it
     * by 1000 to get the delay in milliseconds.
     */
    private int sendStatusScreenOnTime = 60;

    /**
     * The listener from the last startAlive. It is null before the first call, so the lifecycle
     * callbacks check for null.
     */
    private ForegroundNotificationClickListener listener;
    /**
     * The application that already carries the callbacks, so calling again with it adds no second
     * callback.
     */
    private Application lifecycleApplication;
    private int startedActivities;

    public static AliveTools getInstance() {
        return INSTANCE;
    }

    public boolean isAliveSuccess() {
        return aliveSuccess;
    }

    public void setAliveSuccess(boolean aliveSuccess) {
        this.aliveSuccess = aliveSuccess;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRunMode(KeepLive.RunMode runMode) {
        this.runMode = runMode;
    }

    public void setHideFromTaskList(boolean hideFromTaskList) {
        this.hideFromTaskList = hideFromTaskList;
    }

    public void setSendStatusWhenScreenOn(boolean sendStatusWhenScreenOn) {
        this.sendStatusWhenScreenOn = sendStatusWhenScreenOn;
    }

    public void setSendStatusScreenOnTime(int sendStatusScreenOnTime) {
        this.sendStatusScreenOnTime = sendStatusScreenOnTime;
    }

    /**
     * Tells the listener given to startAlive when the app's first activity starts (onForeground)
     * and its last one stops (onBack). Registered once for each application.
     */
    public void registerActivityLifecycleCallbacks(Application application) {
        // The same application returns here. A different application resets the count and gets its
        // own new callback.
        if (lifecycleApplication == application) {
            return;
        }
        lifecycleApplication = application;
        startedActivities = 0;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            @Override
            public void onActivityStarted(Activity activity) {
                // Post-increment means only the step from 0 to 1 reports onForeground. When the
                // app moves between its own activities, the next one starts before the previous
                // one stops, so the count goes 1, 2, 1 and nothing is reported.
                if (startedActivities++ == 0 && listener != null) {
                    listener.onForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                // The page that registered may have started before the count began: never below 0.
                startedActivities = Math.max(0, startedActivities - 1);
                // onBack is reported on every stop that leaves the count at 0. This includes a
                // stop that was clamped from 0.
                if (startedActivities == 0 && listener != null) {
                    listener.onBack();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    public void startAlive(Application application, ForegroundNotificationClickListener listener, KeepLiveService keepLiveService) {
        this.listener = listener;
        // These values are copied into KeepLive's statics before startWork, because LocalService
        // reads them from there when it is created.
        KeepLive.sendStatusWhenScreenOn = sendStatusWhenScreenOn;
        KeepLive.sendStatusScreenOnTime = sendStatusScreenOnTime;
        // The same listener serves as the notification's click listener and as this object's
        // foreground/back listener.
        KeepLive.startWork(application, runMode, new ForegroundNotification(title, description, listener), keepLiveService);
        ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
        // Applies only to the tasks the app has at this moment. With hideFromTaskList false, the
        // exclusion is cleared.
        for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
            task.setExcludeFromRecents(hideFromTaskList);
        }
    }

    public void stopAlive(Application application) {
        KeepLive.stopWork(application);
        aliveSuccess = false;
    }

    /**
     * Shows the home screen, so the app goes to the background.
     */
    public void runInBackground(Context context) {
        Intent intent = new Intent(Intent.ACTION_MAIN);
        intent.addCategory(Intent.CATEGORY_HOME);
        // NEW_TASK is needed because the context may not be an Activity.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * True when the overlay permission is granted; else opens its screen for this app (code 100).
     */
    public boolean requestAlertWindow(Activity activity) {
        if (isAlertWindow(activity)) {
            return true;
        }
        // Returns false at once; the user's choice arrives later in the activity's
        // onActivityResult with code 100.
        activity.startActivityForResult(overlayIntent(activity), 100);
        return false;
    }

    public void openAlertWindow(Activity activity) {
        activity.startActivityForResult(overlayIntent(activity), 103);
    }

    public boolean isAlertWindow(Activity activity) {
        // Before API 23 the overlay permission is granted at install, so it counts as granted.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(activity);
    }

    /**
     * True when battery optimisation is ignored for this app; else asks for it (code 101).
     */
    public boolean ignoringBattery(Activity activity) {
        if (isIgnoringBattery(activity)) {
            return true;
        }
        // The package: uri points the system dialog at this app's own entry.
        activity.startActivityForResult(new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS,
                Uri.parse("package:" + activity.getPackageName())), 101);
        return false;
    }

    public void openBatteryOptimizationSettings(Activity activity) {
        // Opens the general optimisation list, not a request for this app, so the result under
        // code 102 carries no decision.
        activity.startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), 102);
    }

    public boolean isIgnoringBattery(Activity activity) {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Before API 23 there is no battery optimisation, so it counts as ignored.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
    }

    private Intent overlayIntent(Activity activity) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
    }
}
