// Stand-in for an outside analytics service's app-event logging (see README).
package com.facebook.appevents;

import android.content.Context;

public class AppEventsLogger {
    /**
     * Does nothing here. Facebook's activateApp logs an app activation event.
     */
    public static void activateApp(Context context) {
    }
}
