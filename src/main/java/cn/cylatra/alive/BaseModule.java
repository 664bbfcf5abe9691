package cn.cylatra.alive;

import android.app.Activity;
import android.content.Context;

import io.dcloud.feature.uniapp.common.UniModule;

/**
 * Base of the plug-in's modules: the context and Activity of the page the host bound it to.
 */
public class BaseModule extends UniModule {

    public Context getContext() {
        return mWXSDKInstance.getContext();
    }

    /**
     * Precondition: the bound page's context is an Activity, else this cast throws
     * ClassCastException.
     */
    public Activity getActivity() {
        return (Activity) mWXSDKInstance.getContext();
    }
}
