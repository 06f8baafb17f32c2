// Stand-in for an outside ad service (see README): no ad ever loads here.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/** The interstitial ad: a(listener) sets the listener, a() loads, b() says whether it has loaded, c() shows it. */
public class g extends a_2 {

    private final String placementId;
    private c listener;

    public g(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void a(c listener) {
        this.listener = listener;
    }

    public void a() {
        if (listener != null) {
            listener.a(this, new b_2());
        }
    }

    public boolean b() {
        // no ad ever loads here
        return false;
    }

    public void c() {
        Log.i("AdStandIn", "interstitial " + placementId + " show asked");
        if (listener != null) {
            listener.a(this, new b_2());
        }
    }
}
