// Stand-in for Google Mobile Ads: only the members this app calls.
package com.google.android.gms.ads;

/**
 * Told on the main thread how a load ended and when the user opened the ad or left the app
 * through it. Every method does nothing unless overridden.
 */
public abstract class AdListener {
    public void onAdClosed() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdLeftApplication() {
    }

    public void onAdOpened() {
    }

    public void onAdLoaded() {
    }
}
