// Stand-in for an outside ad service (see README): no ad is ever shown here.
package com.startapp.android.publish.splash;

public interface SplashHideListener {
    void splashHidden();
}
