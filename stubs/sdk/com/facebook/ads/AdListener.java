// Stand-in for the Facebook Audience Network SDK: only the members this app calls.
package com.facebook.ads;

/**
 * Told on the main thread how a load ended, and of each click and the impression.
 */
public interface AdListener {
    void onError(Ad ad, AdError error);

    void onAdLoaded(Ad ad);

    void onAdClicked(Ad ad);

    void onLoggingImpression(Ad ad);
}
