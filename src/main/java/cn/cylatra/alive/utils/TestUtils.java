package cn.cylatra.alive.utils;

import android.app.Application;
import android.content.pm.ApplicationInfo;

/**
 * The trial check: this trial build of the plug-in runs only inside a debuggable host app (a custom
 * debug base).
 */
public class TestUtils {

    public static void isTest() throws LevenException {
        Application application;
        try {
            // The current application is looked up by reflection, and a failed lookup counts as no
            // application.
            application = (Application) Class.forName("android.app.ActivityThread")
                    .getMethod("currentApplication").invoke(null);
        } catch (ReflectiveOperationException e) {
            application = null;
        }
        // The check refuses a missing application or one without the debuggable flag.
        if (application == null || (application.getApplicationInfo().flags & ApplicationInfo.FLAG_DEBUGGABLE) == 0) {
            throw new LevenException("试用版插件仅支持在自定义调试基座中使用");
        }
    }
}
