package cn.cylatra.alive.utils;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

public class PermissionsManager {
    /**
     * Code for the permission answer, kept apart from 100 to 103, which AliveTools uses for its
     * settings screens.
     */
    private static final int REQUEST_CODE = 104;

    /**
     * Checks the comma-separated permissions. Returns PERMISSION_GRANTED (0) when all are granted;
     * else requests the missing ones from the Activity and returns PERMISSION_DENIED.
     */
    public static int requestPermissions(String permissions, Context context, Activity activity) {
        List<String> missing = new ArrayList<>();
        for (String permission : permissions.split(",")) {
            permission = permission.trim();
            // Blank entries are skipped, so "a,,b" or a trailing comma asks only for a and b.
            if (!permission.isEmpty() && context.checkSelfPermission(permission) != PackageManager.PERMISSION_GRANTED) {
                missing.add(permission);
            }
        }
        if (missing.isEmpty()) {
            return PackageManager.PERMISSION_GRANTED;
        }
        activity.requestPermissions(missing.toArray(new String[0]), REQUEST_CODE);
        // DENIED means only that a request went out; the user's answer comes with code 104.
        return PackageManager.PERMISSION_DENIED;
    }
}
