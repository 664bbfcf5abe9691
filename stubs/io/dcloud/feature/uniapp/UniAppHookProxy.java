// Stand-in for the uni-app runtime, which no registry serves: the hook interface that the host
// calls at application start for the plug-in's hooksClass.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onSubProcessCreate(Application application);

    void onCreate(Application application);
}
