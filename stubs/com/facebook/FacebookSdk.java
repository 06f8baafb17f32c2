// Stand-in for an outside ad service's start (see README).
package com.facebook;

import android.content.Context;

public class FacebookSdk {
    /**
     * Does nothing in this stub. The Facebook SDK sets itself up here.
     */
    public static void sdkInitialize(Context context) {
    }
}
