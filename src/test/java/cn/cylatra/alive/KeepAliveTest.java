/*
 * Drives the module as JS would, with Robolectric as the Android host. It checks the answers sent
 * back, the foreground notification, the services started, stopped and bound, and the screen and
 * page lifecycle events. The module, page, application and answers recorder are inherited from
 * ModuleTestBase. start() also builds LocalService by hand, because Robolectric only records a
 * started service and does not create it. After each test the service is stopped and status
 * sending is switched off, since AliveTools is one shared instance whose settings would otherwise
 * carry over into the next test.
 */
package cn.cylatra.alive;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Notification;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ApplicationInfo;
import android.os.PowerManager;

import cn.cylatra.alive.library.service.LocalService;
import cn.cylatra.alive.library.service.RemoteService;
import cn.cylatra.alive.tools.AliveTools;

import com.alibaba.fastjson.JSONObject;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowAppTask;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowPowerManager;

import java.util.Arrays;
import java.util.Collections;
import java.util.concurrent.TimeUnit;

public class KeepAliveTest extends ModuleTestBase {

    @After
    public void stopService() {
        // This runs even after tests that never started the service; stopAlive then only sends
        // stop requests and clears the flag.
        AliveTools.getInstance().stopAlive(application);
        AliveTools.getInstance().setSendStatusWhenScreenOn(false);
    }

    private static JSONObject options(String title, String description) {
        JSONObject options = new JSONObject();
        options.put("title", title);
        options.put("description", description);
        return options;
    }

    /** Starts as JS does, then creates the foreground service as Android would. */
    private ServiceController<LocalService> start(JSONObject options) {
        // as on Android, unbinding does not tell the connection that the service is lost
        shadowOf(application).setUnbindServiceCallsOnServiceDisconnected(false);
        // startAliveService only asks Android to start the service. The intent it sent is read
        // back and used to build LocalService.
        module.startAliveService(options, answers);
        Intent started = shadowOf(application).getNextStartedService();
        assertEquals(LocalService.class.getName(), started.getComponent().getClassName());
        ServiceController<LocalService> service = Robolectric.buildService(LocalService.class, started).create();
        // Idling delivers the guard's onServiceConnected, which must come before the success
        // answer is expected.
        ShadowLooper.idleMainLooper();
        return service;
    }

    @Test
    public void startShowsTheNotificationAndAnswersOnceTheGuardIsBound() {
        LocalService service = start(options("保活", "运行中")).get();

        Notification notification = shadowOf(service).getLastForegroundNotification();
        assertEquals("保活", notification.extras.getString(Notification.EXTRA_TITLE));
        assertEquals("运行中", notification.extras.getString(Notification.EXTRA_TEXT));
        // One connection: the guard is bound once, in onCreate.
        assertEquals(1, shadowOf(application).getBoundServiceConnections().size());
        // Expected in order: the answer for startWorking in onCreate, then the one for the bound
        // guard.
        assertEquals(Arrays.asList("服务开始启动", "服务启动成功"), answers.messages());
        assertEquals(0, answers.last().getIntValue("code"));
    }

    @Test
    public void startRefusesMissingTextAndARepeatedStartUntilStopped() {
        // A null title and an empty description are each refused with code -1, and no service is
        // started.
        module.startAliveService(options(null, "运行中"), answers);
        assertEquals("前台通知标题不能为空", answers.last().getString("msg"));
        assertEquals(-1, answers.last().getIntValue("code"));
        module.startAliveService(options("保活", ""), answers);
        assertEquals("前台通知描述不能为空", answers.last().getString("msg"));
        assertNull(shadowOf(application).getNextStartedService());

        // After a real start, a second start is refused. Once stopped, the next start launches
        // LocalService again.
        start(options("保活", "运行中"));
        module.startAliveService(options("保活", "运行中"), answers);
        assertEquals("服务已成功激活，请不要重复激活", answers.last().getString("msg"));

        module.stopAliveService(answers);
        // Clears the record, so the next check sees only the start made after the stop.
        shadowOf(application).clearStartedServices();
        module.startAliveService(options("保活", "运行中"), answers);
        assertEquals(LocalService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void trialGateRefusesAReleaseApp() {
        // Without FLAG_DEBUGGABLE, TestUtils.isTest throws. Start and stop then both answer with
        // its message, and nothing is started.
        application.getApplicationInfo().flags &= ~ApplicationInfo.FLAG_DEBUGGABLE;
        module.startAliveService(options("保活", "运行中"), answers);
        module.stopAliveService(answers);

        assertEquals(Arrays.asList("试用版插件仅支持在自定义调试基座中使用", "试用版插件仅支持在自定义调试基座中使用"), answers.messages());
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void serviceEventsReachTheCallback() {
        JSONObject options = options("保活", "运行中");
        // Reports every 2 seconds while the screen is on.
        options.put("sendStatusWhenScreenOn", true);
        options.put("sendStatusScreenOnTime", 2);
        ServiceController<LocalService> controller = start(options);
        Notification notification = shadowOf(controller.get()).getLastForegroundNotification();
        answers.all.clear();

        // The timer was posted at creation with a 2 s delay, so 2 seconds of looper time give
        // exactly one report.
        ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_OFF));
        // The screen-off broadcast cancels the timer, so 4 seconds pass with no report.
        ShadowLooper.idleMainLooper(4, TimeUnit.SECONDS);
        application.sendBroadcast(new Intent(Intent.ACTION_SCREEN_ON));
        // Screen on restarts the timer from a full 2 s period. Idling without advancing time runs
        // none.
        ShadowLooper.idleMainLooper();
        // Replays the notification's saved pending intent as a start command, the way a tap would.
        controller.withIntent(shadowOf(notification.contentIntent).getSavedIntent()).startCommand(0, 2);
        // Stopping the only page brings the started count to 0, the background event. Restarting
        // it brings the count to 1, the foreground event.
        page.pause().stop();
        page.restart().resume();
        // Destroy reports onStop, the last expected answer.
        controller.destroy();

        assertEquals(Arrays.asList("服务运行中", "锁屏", "亮屏", "点击服务通知", "后台运行", "前台运行", "服务停止"),
                answers.messages());
    }

    @Test
    public void wakeUpCheckWakesTheScreenOnlyWhenItIsOff() {
        JSONObject options = options("保活", "运行中");
        options.put("enableWakeLock", true);
        options.put("wakeLockScreenTime", 1);
        start(options);
        answers.all.clear();
        // With the screen on, a minute of looper time brings no answer and takes no wake lock.
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertTrue(answers.all.isEmpty());
        assertNull(ShadowPowerManager.getLatestWakeLock());

        // Once the screen is off, the next check within a minute answers once, and the lock it
        // takes is no longer held afterwards.
        shadowOf(application.getSystemService(PowerManager.class)).setIsInteractive(false);
        ShadowLooper.idleMainLooper(1, TimeUnit.MINUTES);
        assertEquals(Collections.singletonList("屏幕即将唤醒"), answers.messages());
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
    }

    @Test
    public void stopEndsTheServiceTheGuardAndTheWakeUpChecks() {
        JSONObject options = options("保活", "运行中");
        options.put("enableWakeLock", true);
        ServiceController<LocalService> controller = start(options);
        // The guard's connection is kept so that its loss can be replayed after the stop.
        ServiceConnection guard = shadowOf(application).getBoundServiceConnections().get(0);
        // The screen is turned off so that any wake-up check left running after the stop would
        // fire.
        shadowOf(application.getSystemService(PowerManager.class)).setIsInteractive(false);
        shadowOf(application).clearStartedServices();
        answers.all.clear();

        // The sequence is stop, then destroy, then a lost guard. With KeepLive.working false, the
        // connection starts nothing again.
        module.stopAliveService(answers);
        controller.destroy();
        guard.onServiceDisconnected(null);
        // Ten minutes of looper time show that no wake-up check outlives the stop.
        ShadowLooper.idleMainLooper(10, TimeUnit.MINUTES);

        assertEquals(Arrays.asList("停止保活服务", "服务停止"), answers.messages());
        // stopWork stops LocalService first, then RemoteService.
        assertEquals(LocalService.class.getName(),
                shadowOf(application).getNextStoppedService().getComponent().getClassName());
        assertEquals(RemoteService.class.getName(),
                shadowOf(application).getNextStoppedService().getComponent().getClassName());
        assertFalse(AliveTools.getInstance().isAliveSuccess());
        assertNull(shadowOf(application).getNextStartedService());
    }

    @Test
    public void lostGuardIsStartedAndBoundAgain() {
        start(options("保活", "运行中"));
        ServiceConnection guard = shadowOf(application).getBoundServiceConnections().get(0);
        shadowOf(application).clearStartedServices();

        // Replays the guard's process dying while the work runs: RemoteService is started again
        // and bound a second time.
        guard.onServiceDisconnected(null);

        assertEquals(RemoteService.class.getName(),
                shadowOf(application).getNextStartedService().getComponent().getClassName());
        // Two entries: the bind from onCreate and the one made after the loss.
        assertEquals(2, shadowOf(application).getBoundServiceConnections().size());
    }

    @Test
    public void hideFromTaskListExcludesTheAppsTasksFromRecents() {
        // A Robolectric app task is given to the activity manager, so startAlive has exactly one
        // task to change.
        ActivityManager.AppTask task = ShadowAppTask.newInstance();
        shadowOf(application.getSystemService(ActivityManager.class)).setAppTasks(Collections.singletonList(task));
        JSONObject options = options("保活", "运行中");
        options.put("hideFromTaskList", true);

        module.startAliveService(options, answers);

        // The exclusion is set by startAlive itself, even though no service is created in this
        // test.
        assertTrue(shadowOf(task).isExcludedFromRecents());
    }

    @Test
    public void hookRegistersItsLifecycleCallbacks() {
        // The hook's lifecycle callbacks log under the tag AliveHook, so starting an activity must
        // log onActivityStarted.
        new AliveHook().onCreate(application);
        Robolectric.buildActivity(Activity.class).setup();

        assertTrue(ShadowLog.getLogsForTag("AliveHook").stream().anyMatch(log -> log.msg.equals("onActivityStarted: ")));
    }
}
