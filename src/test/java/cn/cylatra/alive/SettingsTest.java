/*
 * Drives each settings-related AliveModule call through Robolectric shadows and checks both the
 * screen it starts and the answers it sends. Permission-style calls are expected to answer at once
 * when already satisfied, and otherwise to start a screen for result and answer only when
 * onActivityResult returns with the matching request code.
 */
package cn.cylatra.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Intent;
import android.os.PowerManager;
import android.provider.Settings;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowBuild;
import org.robolectric.shadows.ShadowSettings;

import java.util.Arrays;

public class SettingsTest extends ModuleTestBase {

    /**
     * Pops the next activity started for result, so consecutive calls see successive screens, and
     * null means none was started since the last pop.
     */
    private ShadowActivity.IntentForResult nextScreen() {
        return shadowOf(activity).getNextStartedActivityForResult();
    }

    @Test
    public void runInBackgroundShowsTheHomeScreen() {
        module.runInBackground(answers);

        assertEquals(Intent.CATEGORY_HOME, shadowOf(activity).getNextStartedActivity().getCategories().iterator().next());
        assertEquals(0, answers.last().getIntValue("code"));
    }

    @Test
    public void overlayPermissionIsAnsweredAtOnceOrWhenTheUserComesBack() {
        ShadowSettings.setCanDrawOverlays(false);
        module.requestOverlayPermission(answers);
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, screen.intent.getAction());
        assertEquals("package:" + activity.getPackageName(), screen.intent.getDataString());
        assertEquals(100, screen.requestCode);
        module.onActivityResult(100, Activity.RESULT_CANCELED, null);
        // The second result for the same request code must add no answer: only one message is
        // expected from this request.
        module.onActivityResult(100, Activity.RESULT_CANCELED, null);

        module.openOverlaySettings(answers);
        assertEquals(103, nextScreen().requestCode);
        ShadowSettings.setCanDrawOverlays(true);
        // With the permission granted, the result for code 103 is expected to answer with the
        // message true.
        module.onActivityResult(103, Activity.RESULT_OK, null);
        // Already granted, so this call must answer at once and start no screen, which the null
        // check below confirms.
        module.requestOverlayPermission(answers);

        assertNull(nextScreen());
        assertEquals(Arrays.asList("未开启悬浮窗", "true", "已开启悬浮窗权限"), answers.messages());
    }

    @Test
    public void batteryOptimisationIsAnsweredAtOnceOrWhenTheUserComesBack() {
        // With nothing set on the PowerManager shadow, the first call must open the request screen
        // with code 101.
        module.ignoreBatteryOptimization(answers);
        ShadowActivity.IntentForResult screen = nextScreen();
        assertEquals(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, screen.intent.getAction());
        assertEquals(101, screen.requestCode);
        module.onActivityResult(101, Activity.RESULT_CANCELED, null);

        module.openBatteryOptimizationSettings(answers);
        assertEquals(102, nextScreen().requestCode);
        // Marking the package as ignoring optimisation before the result for code 102 makes that
        // result answer true and the next request answer at once.
        shadowOf(activity.getSystemService(PowerManager.class)).setIgnoringBatteryOptimizations(activity.getPackageName(), true);
        module.onActivityResult(102, Activity.RESULT_OK, null);
        module.ignoreBatteryOptimization(answers);

        assertNull(nextScreen());
        assertEquals(Arrays.asList("未关闭电池优化", "true", "已关闭电池优化"), answers.messages());
    }

    @Test
    public void autoStartOpensTheMakersScreenElseTheAppsDetails() {
        ShadowBuild.setManufacturer("Google");
        module.setAutoStart(answers);
        assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, shadowOf(activity).getNextStartedActivity().getAction());

        ComponentName miui = ComponentName.unflattenFromString(
                "com.miui.securitycenter/com.miui.permcenter.autostart.AutoStartManagementActivity");
        // Registers the MIUI screen with the shadow package manager before the maker is switched
        // to Xiaomi.
        shadowOf(activity.getPackageManager()).addActivityIfNotPresent(miui);
        ShadowBuild.setManufacturer("Xiaomi");
        module.setAutoStart(answers);

        assertEquals(miui, shadowOf(activity).getNextStartedActivity().getComponent());
        // Neither call answers through the callback.
        assertEquals(0, answers.all.size());
    }

    @Test
    public void notificationsAreCheckedAndTheirSettingsOpened() {
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(false);
        // Each check answers from the shadow's current notification state, giving one message per
        // call in order.
        module.checkNotificationPermission(answers);
        shadowOf(activity.getSystemService(NotificationManager.class)).setNotificationsEnabled(true);
        module.checkNotificationPermission(answers);
        module.openNotificationSettings(answers);

        Intent settings = shadowOf(activity).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, settings.getAction());
        assertEquals(activity.getPackageName(), settings.getStringExtra(Settings.EXTRA_APP_PACKAGE));
        assertEquals(Arrays.asList("通知权限未启用", "通知权限已授予", "打开通知设置成功"), answers.messages());
    }

    @Test
    public void permissionsAreRequestedOnlyWhenMissing() {
        // An empty permission list is answered with a message and no request.
        module.requestPermissions("", answers);
        shadowOf(application).grantPermissions(Manifest.permission.CAMERA);
        module.requestPermissions("android.permission.CAMERA", answers);
        assertNull(shadowOf(activity).getLastRequestedPermission());

        // Names are split on the comma with the space ignored, so CAMERA, already granted, is left
        // out and only RECORD_AUDIO is requested; the answer then carries code -1.
        module.requestPermissions("android.permission.CAMERA, android.permission.RECORD_AUDIO", answers);

        assertEquals(Arrays.asList(Manifest.permission.RECORD_AUDIO),
                Arrays.asList(shadowOf(activity).getLastRequestedPermission().requestedPermissions));
        assertEquals(Arrays.asList("请输入请求权限", "权限已授予", "权限授权"), answers.messages());
        assertEquals(-1, answers.last().getIntValue("code"));
    }
}
