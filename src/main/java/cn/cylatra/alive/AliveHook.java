/*
 * Only writes debug log lines and changes no application state. The main process attaches one
 * shared set of activity lifecycle callbacks in onCreate, and every transition is logged under the
 * same tag. Sub-processes get a single log line and no callbacks.
 */
package cn.cylatra.alive;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/**
 * Plugin hook that the uni-app runtime calls at application startup. Both entry points log;
 * onCreate also registers the logging lifecycle callbacks below.
 */
public class AliveHook implements UniAppHookProxy {
    /**
     * Log tag is the simple class name. The hook methods and the anonymous callbacks below both
     * use it.
     */
    private String TAG = AliveHook.class.getSimpleName();

    @Override
    public void onSubProcessCreate(Application application) {
        // No lifecycle callbacks are registered on this path, so activities running in a
        // sub-process are never traced.
        Log.d(TAG, "onSubProcessCreate: ");
    }

    @Override
    public void onCreate(Application application) {
        Log.d(TAG, "onCreate: ");
        // Instance field initializers run before any method is called, so callbacks is already
        // non-null when it is passed here.
        application.registerActivityLifecycleCallbacks(callbacks);
    }


    /**
     * Each override logs only the event name. The Activity and Bundle arguments are never read, so
     * nothing is saved to or restored from outState.
     */
    private Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            Log.d(TAG, "onActivityCreated: ");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d(TAG, "onActivityStarted: ");
        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d(TAG, "onActivityResumed: ");
        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d(TAG, "onActivityPaused: ");
        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d(TAG, "onActivityStopped: ");
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
            Log.d(TAG, "onActivitySaveInstanceState: ");
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d(TAG, "onActivityDestroyed: ");
        }
    };

}
