// Stand-in for an outside ad service (see README): no ad is ever shown here.
package com.startapp.android.publish;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import com.startapp.android.publish.model.AdPreferences;
import com.startapp.android.publish.splash.SplashConfig;
import com.startapp.android.publish.splash.SplashHideListener;

public class StartAppAd {

    private static final String TAG = "AdStandIn";

    public StartAppAd(Context context) {
    }

    public void onResume() {
    }

    public void onPause() {
    }

    public void onBackPressed() {
    }

    /** Asks for an interstitial; none can be shown, so the listener hears adNotDisplayed. */
    public void showAd(AdDisplayListener listener) {
        Log.i(TAG, "interstitial show asked");
        listener.adNotDisplayed(new Ad());
    }

    /**
     * Only logs. StartApp's static showAd shows an interstitial.
     */
    public static void showAd(Context context) {
        Log.i(TAG, "interstitial show asked");
    }

    /** Asks for the splash; none can be shown, so it is hidden at once. */
    public static void showSplash(Activity activity, Bundle savedInstanceState, SplashConfig config,
                                  AdPreferences adPreferences, SplashHideListener listener) {
        Log.i(TAG, "splash show asked");
        // Called before showSplash returns, and config and preferences are ignored. StartApp hides
        // the splash only after showing it.
        listener.splashHidden();
    }
}
