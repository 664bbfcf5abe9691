package cn.cylatra.alive;

import android.app.Activity;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * The uni-app host's part, with Robolectric as the Android host: starts the plug-in's hook, binds
 * AliveModule to a page and calls some of its jobs, printing each answer. This app is not
 * debuggable, so the trial gate refuses the gated jobs. Run: mvn -q test -Dtest=AliveExample
 */
@RunWith(RobolectricTestRunner.class)
public class AliveExample {

    @Test
    public void run() {
        // The hook runs first, as at host start, before any module is bound.
        new AliveHook().onCreate(RuntimeEnvironment.getApplication());
        AliveModule module = new AliveModule();
        // The module is bound to a real Robolectric activity, so getActivity's cast holds.
        module.mWXSDKInstance = new UniSDKInstance(Robolectric.buildActivity(Activity.class).setup().get());
        // One-shot and kept-alive answers are printed alike.
        UniJSCallback print = new UniJSCallback() {
            @Override
            public void invoke(Object data) {
                System.out.println(data);
            }

            @Override
            public void invokeAndKeepAlive(Object data) {
                System.out.println(data);
            }
        };
        JSONObject options = new JSONObject();
        options.put("title", "保活服务");
        options.put("description", "应用正在后台运行");
        // The trial gate refuses this here, since this app is not debuggable.
        module.startAliveService(options, print);
        module.checkNotificationPermission(print);
        module.requestPermissions("android.permission.POST_NOTIFICATIONS", print);
        module.stopAliveService(print);
    }
}
