// Stand-in for an outside ad service (see README): no ad is ever shown here.
package com.startapp.android.publish.splash;

/** The splash's look; nothing here draws it. */
public class SplashConfig {

    public enum Theme { OCEAN }

    public enum Orientation { PORTRAIT }

    /**
     * Each setter ignores its value and only returns this. StartApp's SplashConfig keeps the value
     * for the splash.
     */
    public SplashConfig setTheme(Theme theme) {
        return this;
    }

    public SplashConfig setAppName(String appName) {
        return this;
    }

    public SplashConfig setLogo(int logo) {
        return this;
    }

    public SplashConfig setOrientation(Orientation orientation) {
        return this;
    }
}
