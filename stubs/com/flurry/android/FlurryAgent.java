// Stand-in for an outside analytics service (see README): it records nothing.
package com.flurry.android;

import android.content.Context;

public class FlurryAgent {
    /**
     * The key is ignored here. Flurry's init starts the agent with it.
     */
    public static void init(Context context, String apiKey) {
    }

    public static void onStartSession(Context context) {
    }

    public static void onEndSession(Context context) {
    }
}
