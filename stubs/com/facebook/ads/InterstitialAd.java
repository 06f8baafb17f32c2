// Stand-in for an outside ad service (see README): no ad ever loads here.
package com.facebook.ads;

import android.content.Context;
import android.util.Log;

/** The interstitial ad. */
public class InterstitialAd implements Ad {

    private final String placementId;
    private InterstitialAdListener listener;

    public InterstitialAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(InterstitialAdListener listener) {
        this.listener = listener;
    }

    /**
     * In this stub onError fires at once. Facebook's loadAd fetches in the background and calls
     * onAdLoaded when an ad arrives.
     */
    public void loadAd() {
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }

    public boolean isAdLoaded() {
        // no ad ever loads here
        return false;
    }

    public void show() {
        Log.i("AdStandIn", "interstitial " + placementId + " show asked");
        if (listener != null) {
            listener.onError(this, new AdError());
        }
    }
}
