// Stand-in for Google Mobile Ads: only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

import org.json.JSONObject;

/**
 * A full-screen ad.
 */
public final class InterstitialAd {
    private String adUnitId;
    private AdListener listener;
    private boolean loading;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener listener) {
        this.listener = listener;
    }

    public boolean isLoading() {
        return loading;
    }

    public boolean isLoaded() {
        return loaded;
    }

    /**
     * This stub does not check the ad unit id, whereas Google Mobile Ads throws
     * IllegalStateException when loadAd comes before setAdUnitId.
     */
    public void loadAd(AdRequest request) {
        loading = true;
        request.fetch(adUnitId, new AdRequest.FillCallback() {
            @Override
            public void onFill(JSONObject fill, int errorCode) {
                loading = false;
                loaded = fill != null;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onAdLoaded();
                } else {
                    listener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }
}
