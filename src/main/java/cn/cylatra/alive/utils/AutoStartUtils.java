/*
 * Opens an auto-start management screen chosen by device maker, and falls back to this app's
 * details settings. The lowercased maker name maps to a package/class component name. That
 * component is used only when it resolves to an activity on the device, so an unknown maker and a
 * missing screen both end in the same fallback.
 */
package cn.cylatra.alive.utils;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;

public class AutoStartUtils {

    /**
     * Opens the phone maker's auto-start management screen, or the app's details settings where the
     * maker is unknown or its screen is missing.
     */
    public static void openAutoStartPage(Activity activity) {
        // Build.MANUFACTURER is lowercased so it can match the lowercase cases in the switch.
        String page = autoStartPage(Build.MANUFACTURER.toLowerCase());
        Intent intent = new Intent();
        if (page != null) {
            // For a class part that starts with a dot, unflattenFromString prepends the package
            // name, giving the full class name.
            intent.setComponent(ComponentName.unflattenFromString(page));
        }
        // Checking resolveActivity first avoids ActivityNotFoundException when the named screen is
        // absent.
        if (page == null || intent.resolveActivity(activity.getPackageManager()) == null) {
            intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                    Uri.fromParts("package", activity.getPackageName(), null));
        }
        activity.startActivity(intent);
    }

    private static String autoStartPage(String manufacturer) {
        switch (manufacturer) {
            case "xiaomi":
                return "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity";
            case "huawei":
            case "honor":
                return "com.huawei.systemmanager/.startupmgr.ui.StartupNormalAppListActivity";
            case "oppo":
                return "com.coloros.safecenter/.startupapp.StartupAppListActivity";
            case "vivo":
                return "com.vivo.permissionmanager/.activity.BgStartUpManagerActivity";
            case "meizu":
                return "com.meizu.safe/.permission.SmartBGActivity";
            default:
                // Any other maker gives null, which selects the details-settings fallback.
                return null;
        }
    }
}
