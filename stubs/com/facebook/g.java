// Stand-in for an outside ad service's start (see README).
package com.facebook;

import android.content.Context;

public class g {
    public static void a(Context context) {
    }
}
