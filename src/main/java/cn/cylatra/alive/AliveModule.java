/*
 * Exposes keep-alive controls to uni-app JavaScript: starting and stopping a foreground keep-alive
 * service, overlay, battery-optimization, auto-start and notification settings, runtime
 * permissions, and a periodic screen-wake timer. Most calls configure the AliveTools singleton and
 * answer with ResultJsonObject payloads. startAliveService keeps its callback so that the two
 * listener objects and the wake task can push status events to it repeatedly. Settings requests
 * park their callback in one of four slots and are answered later from onActivityResult by request
 * code. The wake timer is a Handler task that reposts itself until closeWakeLock removes it.
 */
package cn.cylatra.alive;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.PowerManager;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationManagerCompat;

import cn.cylatra.alive.library.KeepLive;
import cn.cylatra.alive.library.config.ForegroundNotificationClickListener;
import cn.cylatra.alive.library.config.KeepLiveService;
import cn.cylatra.alive.tools.AliveTools;
import cn.cylatra.alive.utils.AutoStartUtils;
import cn.cylatra.alive.utils.ErrorEnum;
import cn.cylatra.alive.utils.LevenException;
import cn.cylatra.alive.utils.LogUtils;
import cn.cylatra.alive.utils.PermissionsManager;
import cn.cylatra.alive.utils.ResultJsonObject;
import cn.cylatra.alive.utils.TestUtils;
import cn.cylatra.alive.utils.WakeLockUtil;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.annotation.UniJSMethod;
import io.dcloud.feature.uniapp.bridge.UniJSCallback;

import java.util.HashMap;
import java.util.Map;

public class AliveModule extends BaseModule {
    private String TAG = AliveModule.class.getSimpleName();

    /**
     * Set by startAliveService and then shared by both listener objects and the wake task for
     * every status event. It stays null until the service is started.
     */
    private UniJSCallback aliveServiceCallback;

    /**
     * One pending callback per settings request. initCallback clears all four before each new
     * request and after each result, so at most one is set at a time.
     */
    private UniJSCallback requestOverlayPermissionCallback;
    private UniJSCallback ignoreBatteryOptimizationCallback;
    private UniJSCallback openBatteryOptimizationSettingsCallback;
    private UniJSCallback openOverlaySettingsCallback;

    /**
     * Relays notification clicks and foreground/background switches to JavaScript as success
     * payloads with an empty data map. invokeAndKeepAlive leaves the callback usable for the next
     * event, unlike invoke. Events that arrive before startAliveService has stored a callback are
     * dropped.
     */
    ForegroundNotificationClickListener foregroundNotificationClickListener
            = new ForegroundNotificationClickListener() {
        @Override
        public void foregroundNotificationClick(Context context, Intent intent) {
            if (aliveServiceCallback != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String, Object> data = new HashMap<>();
                aliveServiceCallback.invokeAndKeepAlive(resultJsonObject.returnSuccess(data, "点击服务通知"));
            }
        }

        @Override
        public void onForeground() {
            if (aliveServiceCallback != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String, Object> data = new HashMap<>();
                aliveServiceCallback.invokeAndKeepAlive(resultJsonObject.returnSuccess(data, "前台运行"));
            }
        }

        @Override
        public void onBack() {
            if (aliveServiceCallback != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String, Object> data = new HashMap<>();
                aliveServiceCallback.invokeAndKeepAlive(resultJsonObject.returnSuccess(data, "后台运行"));
            }
        }
    };

    /**
     * Receives events from the keep-alive library. Each one logs the status text and, when a
     * callback is stored, forwards the same text as a success message.
     */
    KeepLiveService keepLiveService = new KeepLiveService() {
        @Override
        public void screenOff() {
            LogUtils.d(TAG, "锁屏");
            if (aliveServiceCallback != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String, Object> data = new HashMap<>();
                aliveServiceCallback.invokeAndKeepAlive(resultJsonObject.returnSuccess(data, "锁屏"));
            }
        }

        @Override
        public void screenOn() {
            LogUtils.d(TAG, "亮屏");
            if (aliveServiceCallback != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String, Object> data = new HashMap<>();
                aliveServiceCallback.invokeAndKeepAlive(resultJsonObject.returnSuccess(data, "亮屏"));
            }
        }

        @Override
        public void startWorking() {
            LogUtils.d(TAG, "服务开始启动");
            if (aliveServiceCallback != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String, Object> data = new HashMap<>();
                aliveServiceCallback.invokeAndKeepAlive(resultJsonObject.returnSuccess(data, "服务开始启动"));
            }
        }

        @Override
        public void onWorkingConnected() {
            LogUtils.d(TAG, "服务启动成功");
            if (aliveServiceCallback != null) {
                // Marks the service active in the shared AliveTools state, which startAliveService
                // checks to reject a second start. The flag is set only inside this null check.
                AliveTools.getInstance().setAliveSuccess(true);
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String, Object> data = new HashMap<>();
                aliveServiceCallback.invokeAndKeepAlive(resultJsonObject.returnSuccess(data, "服务启动成功"));
            }
        }

        @Override
        public void onWorking() {
            LogUtils.d(TAG, "服务运行中");
            if (aliveServiceCallback != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String, Object> data = new HashMap<>();
                aliveServiceCallback.invokeAndKeepAlive(resultJsonObject.returnSuccess(data, "服务运行中"));
            }
        }

        @Override
        public void onStop() {
            LogUtils.d(TAG, "服务停止");
            if (aliveServiceCallback != null) {
                ResultJsonObject resultJsonObject = new ResultJsonObject();
                Map<String, Object> data = new HashMap<>();
                aliveServiceCallback.invokeAndKeepAlive(resultJsonObject.returnSuccess(data, "服务停止"));
            }
        }
    };

    /**
     * 开启保活服务
     *
     * @param options
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void startAliveService(JSONObject options, UniJSCallback callback) {
        // Success is never answered directly. Once the checks pass, JavaScript hears back only
        // through the status events sent to the stored callback. Failures use invoke, which ends
        // that callback after one reply.
        LogUtils.d(TAG, "打开保活服务");
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> data = new HashMap<>();
        try {
            TestUtils.isTest();
            // 前台通知的标题不能为空
            if (!options.containsKey("title") || TextUtils.isEmpty(options.getString("title"))) {
                throw new LevenException("前台通知标题不能为空");
            }
            // 前台通知的描述不能为空
            if (!options.containsKey("description") || TextUtils.isEmpty(options.getString("description"))) {
                throw new LevenException("前台通知描述不能为空");
            }
            // 判断服务是否已经激活
            if (AliveTools.getInstance().isAliveSuccess()) {
                throw new LevenException("服务已成功激活，请不要重复激活");
            }
            // The run mode is fixed to ROGUE, and no option can change it.
            KeepLive.RunMode mRunMode = KeepLive.RunMode.ROGUE;
            String mTitle = options.getString("title");
            String mDescription = options.getString("description");
            boolean mHideFromTaskList = false;
            // hideFromTaskList is false unless the key is present.
            if (options.containsKey("hideFromTaskList")) {
                mHideFromTaskList = options.getBoolean("hideFromTaskList");
            }
            // The callback is stored before startAlive so that the first startWorking event can
            // reach it.
            aliveServiceCallback = callback;
            AliveTools instance = AliveTools.getInstance();
            instance.setTitle(mTitle);
            instance.setDescription(mDescription);
            instance.setRunMode(mRunMode);
            instance.setHideFromTaskList(mHideFromTaskList);
            // These two settings are passed on only when their keys exist. Otherwise the singleton
            // keeps whatever values it already holds.
            if (options.containsKey("sendStatusWhenScreenOn")) {
                instance.setSendStatusWhenScreenOn(options.getBoolean("sendStatusWhenScreenOn"));
            }
            if (options.containsKey("sendStatusScreenOnTime")) {
                instance.setSendStatusScreenOnTime(options.getInteger("sendStatusScreenOnTime"));
            }
            // Both calls go through getActivity(). If it returns null, getApplication() throws
            // here and the failure is reported as DEFAULT_ERROR.
            instance.registerActivityLifecycleCallbacks(getActivity().getApplication());
            instance.startAlive(getActivity().getApplication(), foregroundNotificationClickListener, keepLiveService);
            // The wake timer starts only when enableWakeLock is true. Its interval is
            // wakeLockScreenTime minutes, or 5 when that key is missing.
            if (options.containsKey("enableWakeLock") && options.getBoolean("enableWakeLock")) {
                if (options.containsKey("wakeLockScreenTime")) {
                    openWakeLock(options.getInteger("wakeLockScreenTime"));
                } else {
                    openWakeLock(5);
                }
            }
        } catch (LevenException e) {
            // A LevenException carries its own error code. Any other exception is mapped to
            // ErrorEnum.DEFAULT_ERROR with its message.
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), data, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, data, e.getMessage()));
        }
    }

    /**
     * 后台运行
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void runInBackground(UniJSCallback callback) {
        LogUtils.d(TAG, "后台运行");
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> data = new HashMap<>();
        try {
            TestUtils.isTest();
            AliveTools instance = AliveTools.getInstance();
            // Uses the module context rather than the activity, and replies with an empty success
            // message once AliveTools returns.
            instance.runInBackground(getContext());
            callback.invoke(resultJsonObject.returnSuccess(data, ""));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), data, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, data, e.getMessage()));
        }
    }

    /**
     * 开启悬浮框
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void requestOverlayPermission(UniJSCallback callback) {
        LogUtils.d(TAG, "开启悬浮窗");
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> data = new HashMap<>();
        try {
            TestUtils.isTest();
            // Clearing every slot first means an older pending request can never receive this
            // request's result.
            initCallback();
            requestOverlayPermissionCallback = callback;
            AliveTools instance = AliveTools.getInstance();

            // A true return means the permission is already held, so the answer is immediate.
            // Otherwise nothing is sent now: the answer comes from onActivityResult, which maps
            // code 100 to this stored callback.
            if (instance.requestAlertWindow(getActivity())) {
                callback.invoke(resultJsonObject.returnSuccess(data, "已开启悬浮窗权限"));
            }
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), data, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, data, e.getMessage()));
        }
    }

    /**
     * 打开悬浮窗设置页面
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void openOverlaySettings(UniJSCallback callback) {
        LogUtils.d(TAG, "打开悬浮窗设置页面");
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> data = new HashMap<>();
        try {
            TestUtils.isTest();
            initCallback();
            openOverlaySettingsCallback = callback;
            AliveTools instance = AliveTools.getInstance();
            // There is no immediate reply. onActivityResult answers under code 103 with the
            // current overlay state as the message "true" or "false".
            instance.openAlertWindow(getActivity());
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), data, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, data, e.getMessage()));
        }
    }

    /**
     * 忽略电池优化
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void ignoreBatteryOptimization(UniJSCallback callback) {
        LogUtils.d(TAG, "忽略电池优化");
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> data = new HashMap<>();
        try {
            TestUtils.isTest();
            initCallback();
            ignoreBatteryOptimizationCallback = callback;
            AliveTools instance = AliveTools.getInstance();
            // A true return means optimization is already ignored, so the answer is immediate.
            // Otherwise the answer comes from onActivityResult under code 101 and fails unless the
            // exemption is now in place.
            if (instance.ignoringBattery(getActivity())) {
                callback.invoke(resultJsonObject.returnSuccess(data, "已关闭电池优化"));
            }
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), data, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, data, e.getMessage()));
        }
    }

    /**
     * 打开电池优化应用设置页面
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void openBatteryOptimizationSettings(UniJSCallback callback) {
        LogUtils.d(TAG, "打开电池优化应用设置页面");
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> data = new HashMap<>();
        try {
            TestUtils.isTest();
            initCallback();
            openBatteryOptimizationSettingsCallback = callback;
            AliveTools instance = AliveTools.getInstance();
            // There is no immediate reply. onActivityResult answers under code 102 with the
            // current exemption state as "true" or "false".
            instance.openBatteryOptimizationSettings(getActivity());
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), data, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, data, e.getMessage()));
        }
    }

    /**
     * 自启动管理
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void setAutoStart(UniJSCallback callback) {
        LogUtils.d(TAG, "自启动管理");
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> data = new HashMap<>();
        try {
            TestUtils.isTest();
            initCallback();
            // The callback is never stored and is invoked only on failure, so a successful call
            // gets no reply. initCallback still drops any pending settings callback.
            AutoStartUtils.openAutoStartPage(getActivity());
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), data, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, data, e.getMessage()));
        }
    }

    /**
     * 停止保活服务
     *
     * @param callback
     */
    @UniJSMethod(uiThread = false)
    public void stopAliveService(UniJSCallback callback) {
        LogUtils.d(TAG, "停止保活服务");
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> data = new HashMap<>();
        try {
            TestUtils.isTest();
            AliveTools instance = AliveTools.getInstance();
            // Calls removeCallbacks through closeWakeLock even when the timer was never opened,
            // which has no effect on a task that was never posted.
            instance.stopAlive(getActivity().getApplication());
            instance.setHideFromTaskList(false);
            closeWakeLock();
            callback.invoke(resultJsonObject.returnSuccess(data, "停止保活服务"));
        } catch (LevenException e) {
            callback.invoke(resultJsonObject.returnFailed(e.getCode(), data, e.getMessage()));
        } catch (Exception e) {
            callback.invoke(resultJsonObject.returnFailed(ErrorEnum.DEFAULT_ERROR, data, e.getMessage()));
        }
    }

    // 请求码：100 悬浮窗权限，101 忽略电池优化，102 电池优化设置页，103 悬浮窗设置页
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Picks the pending callback for the request code. An unknown code, or a slot already
        // cleared, leaves it null and nothing else happens.
        super.onActivityResult(requestCode, resultCode, data);
        UniJSCallback callback = null;
        if (requestCode == 100) {
            callback = requestOverlayPermissionCallback;
        } else if (requestCode == 101) {
            callback = ignoreBatteryOptimizationCallback;
        } else if (requestCode == 102) {
            callback = openBatteryOptimizationSettingsCallback;
        } else if (requestCode == 103) {
            callback = openOverlaySettingsCallback;
        }
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> dataMap = new HashMap<>();
        if (callback != null) {
            try {
                // Codes 100 and 101 succeed only if the permission is now in place; otherwise the
                // thrown message goes back through returnFailed. Codes 102 and 103 always succeed
                // and carry the current state as "true" or "false" in the message.
                if (requestCode == 100) {
                    AliveTools instance = AliveTools.getInstance();
                    if (instance.isAlertWindow(getActivity())) {
                        callback.invoke(resultJsonObject.returnSuccess(""));
                    } else {
                        throw new Exception("未开启悬浮窗");
                    }
                } else if (requestCode == 101) {
                    AliveTools instance = AliveTools.getInstance();
                    if (instance.isIgnoringBattery(getActivity())) {
                        callback.invoke(resultJsonObject.returnSuccess(""));
                    } else {
                        throw new Exception("未关闭电池优化");
                    }
                } else if (requestCode == 102) {
                    AliveTools instance = AliveTools.getInstance();
                    callback.invoke(resultJsonObject.returnSuccess(dataMap, String.valueOf(instance.isIgnoringBattery(getActivity()))));
                } else if (requestCode == 103) {
                    AliveTools instance = AliveTools.getInstance();
                    callback.invoke(resultJsonObject.returnSuccess(dataMap, String.valueOf(instance.isAlertWindow(getActivity()))));
                }
            } catch (Exception e) {
                callback.invoke(resultJsonObject.returnFailed(e.getMessage()));
            } finally {
                // Clearing in finally means each stored callback answers at most once, whether the
                // result succeeded or failed.
                initCallback();
            }
        }
    }

    /**
     * Drops every pending settings callback. aliveServiceCallback is left untouched.
     */
    private void initCallback() {
        requestOverlayPermissionCallback = null;
        ignoreBatteryOptimizationCallback = null;
        openBatteryOptimizationSettingsCallback = null;
        openOverlaySettingsCallback = null;
    }


    /**************************** 息屏 ****************************/
    public static int wakeTime = 5;
    /**
     * Holds the last lock returned by WakeLockUtil so that closeWakeLock can pass it to release.
     * It is null until the task first finds the screen off.
     */
    public PowerManager.WakeLock mWakeLock;
    //创建计时器
    public Handler wakeLockHandler = new Handler();
    /**
     * Each run checks whether the screen is off. If it is, the task notifies JavaScript, takes a
     * 60-second wake lock through WakeLockUtil and passes it straight to release. It then reposts
     * itself after wakeTime minutes, so the cycle repeats until closeWakeLock removes it. If
     * anything throws, the catch ends the run without reposting and the cycle stops.
     * wakeLockHandler was built with the no-argument constructor, which binds it to the looper of
     * the thread that created this module.
     */
    public Runnable task = new Runnable() {
        public void run() {
            try {
                //检测当前是否息屏
                PowerManager mPowerManager = (PowerManager) mWXSDKInstance.getContext().getSystemService(Context.POWER_SERVICE);
                if (!mPowerManager.isScreenOn()) {
                    ResultJsonObject resultJsonObject = new ResultJsonObject();
                    Map<String, Object> data = new HashMap<>();
                    aliveServiceCallback.invokeAndKeepAlive(resultJsonObject.returnSuccess(data, "屏幕即将唤醒"));
                    //唤醒屏幕
                    mWakeLock = WakeLockUtil.acquireWakeLock(mWXSDKInstance.getContext(), 1000 * 60);
                    //释放被占用的资源
                    WakeLockUtil.release(mWakeLock);
                }
                // wakeTime is reread on every run, so a later openWakeLock changes the next
                // spacing. For example, with wakeTime 5 the delay is 1000 * 60 * 5 = 300000 ms.
                long time = 1000 * 60 * wakeTime;
                //每隔 wakeTime 分钟检测一次屏幕是否息屏
                wakeLockHandler.postDelayed(this, time);
            } catch (Exception e) {
                e.toString();
            }

        }
    };

    /**
     * Any time below 1 falls back to 5 minutes. For example, openWakeLock(3) sets wakeTime to 3
     * and posts the first check after 1000L * 60 * 3 = 180000 ms. wakeTime is static, so every
     * module instance shares it. Each call posts another copy of task, and closeWakeLock's
     * removeCallbacks removes every pending copy.
     */
    public void openWakeLock(int time) {
        LogUtils.d(TAG, "开启锁屏唤醒");
        //打开唤醒任务
        wakeTime = 5;
        if (time >= 1) {
            wakeTime = time;
        }
        //计时器开始计时
        wakeLockHandler.postDelayed(task, 1000L * 60 * wakeTime);
    }

    /**
     * Removes all pending posts of task before releasing the last lock the task stored.
     */
    public void closeWakeLock() {
        LogUtils.d(TAG, "关闭锁屏唤醒");
        //关闭唤醒任务
        //关闭计时器
        wakeLockHandler.removeCallbacks(task);
        //释放被占用的资源
        WakeLockUtil.release(mWakeLock);
    }

    @UniJSMethod(uiThread = false)
    public void checkNotificationPermission(UniJSCallback callback) {
        Context context = getContext();
        PackageManager pm = context.getPackageManager();
        String packageName = context.getPackageName();
        int uid = 0;

        try {
            ApplicationInfo info = pm.getApplicationInfo(packageName, PackageManager.GET_META_DATA);
            uid = info.uid;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }

        // The reply depends only on areNotificationsEnabled(), which reflects whether the app may
        // currently post notifications. This method never opens settings or prompts the user.
        boolean isEnabled = NotificationManagerCompat.from(context).areNotificationsEnabled();

        ResultJsonObject resultJsonObject = new ResultJsonObject();

        if (isEnabled) {
            callback.invoke(resultJsonObject.returnSuccess(new HashMap<>(), "通知权限已授予"));
        } else {
            callback.invoke(resultJsonObject.returnFailed("通知权限未启用"));
        }
    }

    @UniJSMethod(uiThread = false)
    public void openNotificationSettings(UniJSCallback callback) {
        LogUtils.d(TAG, "打开通知设置");
        Context context = getContext();
        Intent intent = new Intent();
        // Android 8.0 (API 26) and later take the package through EXTRA_APP_PACKAGE. Older
        // releases use the same action string with app_package and app_uid extras.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, context.getPackageName());
        } else {
            intent.setAction("android.settings.APP_NOTIFICATION_SETTINGS");
            intent.putExtra("app_package", context.getPackageName());
            intent.putExtra("app_uid", context.getApplicationInfo().uid);
        }
        // Success is reported as soon as startActivity returns, not when the user leaves the
        // settings screen. If startActivity throws, the exception propagates and the callback is
        // never invoked.
        context.startActivity(intent);
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        callback.invoke(resultJsonObject.returnSuccess(new HashMap<>(), "打开通知设置成功"));
    }

    @UniJSMethod(uiThread = false)
    public void requestPermissions(String permissions, UniJSCallback callback) {
        ResultJsonObject resultJsonObject = new ResultJsonObject();
        Map<String, Object> data = new HashMap<>();
        // An empty string is rejected before any permission request is made.
        if (permissions.isEmpty()) {
            callback.invoke(resultJsonObject.returnFailed("请输入请求权限"));
            return;
        }

        // PermissionsManager receives both the context and the activity and returns a single
        // status that decides the reply. For example, PackageManager.PERMISSION_DENIED (-1)
        // becomes returnFailed(-1, ...).
        int permissionStatus = PermissionsManager.requestPermissions(permissions, getContext(), getActivity());
        // Any status but PERMISSION_GRANTED is passed back as the failure code.
        if (permissionStatus == PackageManager.PERMISSION_GRANTED) {
            callback.invoke(resultJsonObject.returnSuccess(data, "权限已授予"));
        } else {
            callback.invoke(resultJsonObject.returnFailed(permissionStatus, "权限授权"));
        }
    }

}
