// Stand-in for an outside analytics service's app-event logging (see README).
package com.facebook.a;

import android.content.Context;

public class f {
    public static void a(Context context) {
    }
}
