/*
 * Gives each Robolectric test a fresh AliveModule bound to a fully set-up plain Activity in an app
 * flagged debuggable, plus a callback that records every answer the module sends back to JS.
 * Subclasses call module methods with answers, then read its messages or its last answer.
 */
package cn.cylatra.alive;

import android.app.Activity;
import android.app.Application;
import android.content.pm.ApplicationInfo;

import com.alibaba.fastjson.JSONObject;

import io.dcloud.feature.uniapp.bridge.UniJSCallback;
import io.dcloud.feature.uniapp.common.UniSDKInstance;

import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.util.ArrayList;
import java.util.List;

/**
 * Binds AliveModule to a started page Activity as the host does, inside a debuggable app (a custom
 * debug base), and records the answers given to JS.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ModuleTestBase {
    protected Application application;
    protected ActivityController<Activity> page;
    protected Activity activity;
    protected AliveModule module;
    protected final Answers answers = new Answers();

    /**
     * Runs before each test, so every test gets a new page and module; the debuggable flag is set
     * on the application before the module is created.
     */
    @Before
    public void bindModule() {
        application = RuntimeEnvironment.getApplication();
        application.getApplicationInfo().flags |= ApplicationInfo.FLAG_DEBUGGABLE;
        page = Robolectric.buildActivity(Activity.class).setup();
        activity = page.get();
        module = new AliveModule();
        module.mWXSDKInstance = new UniSDKInstance(activity);
    }

    /**
     * Records answers in arrival order whether the module answers once or keeps the callback
     * alive; an answer that is not a JSONObject fails the cast with ClassCastException.
     */
    protected static class Answers implements UniJSCallback {
        final List<JSONObject> all = new ArrayList<>();

        @Override
        public void invoke(Object data) {
            all.add((JSONObject) data);
        }

        @Override
        public void invokeAndKeepAlive(Object data) {
            all.add((JSONObject) data);
        }

        /**
         * An answer without a msg key contributes null, as fastjson's getString returns for a
         * missing key.
         */
        List<String> messages() {
            List<String> messages = new ArrayList<>();
            for (JSONObject answer : all) {
                messages.add(answer.getString("msg"));
            }
            return messages;
        }

        /**
         * Throws IndexOutOfBoundsException when no answer has arrived yet.
         */
        JSONObject last() {
            return all.get(all.size() - 1);
        }
    }
}
