// Stand-in for an outside ad service (see README): no ad ever loads here.
package com.facebook.ads;

/** Listener of an interstitial ad. */
public interface InterstitialAdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onInterstitialDismissed(Ad ad);
}
