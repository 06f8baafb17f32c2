// Stand-in for an outside ad service (see README): no ad is ever shown here.
package com.startapp.android.publish;

import android.app.Activity;

public class StartAppSDK {
    /**
     * Ignores the app id. StartApp's init sets up the SDK with it.
     */
    public static void init(Activity activity, String appId, boolean returnAds) {
    }
}
