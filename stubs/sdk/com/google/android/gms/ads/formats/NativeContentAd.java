// Stand-in for Google Mobile Ads: only the members this app calls, and the private field chain
// that AdClickIdParser reads by reflection (zzHu.zzrk.l.e, the ad's JSON).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.internal.FillHolder;

import org.json.JSONObject;

/**
 * A native ad for content.
 */
public class NativeContentAd extends NativeAd {
    private final FillHolder zzHu;

    public NativeContentAd(JSONObject fill) {
        super(fill);
        zzHu = new FillHolder(fill);
    }

    public Image getLogo() {
        return image("logo");
    }

    public interface OnContentAdLoadedListener {
        void onContentAdLoaded(NativeContentAd ad);
    }
}
