// Stand-in for the uni-app runtime, which no registry serves: the base of a module. The host sets
// mWXSDKInstance (the page it runs in) and relays the page Activity's results to onActivityResult.
package io.dcloud.feature.uniapp.common;

import android.content.Intent;

public abstract class UniModule {
    public UniSDKInstance mWXSDKInstance;

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
