// Stand-in for Google Mobile Ads: only the members this app calls, and the private field chain
// that AdClickIdParser reads by reflection (zzHr.zzrk.n.e, the ad's JSON).
package com.google.android.gms.ads.formats;

import com.google.android.gms.ads.internal.FillHolder;

import org.json.JSONObject;

/**
 * A native ad for an app to install.
 */
public class NativeAppInstallAd extends NativeAd {
    private final FillHolder zzHr;

    public NativeAppInstallAd(JSONObject fill) {
        super(fill);
        zzHr = new FillHolder(fill);
    }

    public Image getIcon() {
        return image("icon");
    }

    public interface OnAppInstallAdLoadedListener {
        void onAppInstallAdLoaded(NativeAppInstallAd ad);
    }
}
