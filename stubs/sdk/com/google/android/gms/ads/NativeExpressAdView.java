// Stand-in for Google Mobile Ads: only the members this app calls, and the private field chain
// that AdPackageParser reads by reflection (zzrF.zzAo.zzrk.d.j.z, the ad's click string).
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.internal.FillHolder;

import org.json.JSONObject;

/**
 * A native express ad view.
 */
public final class NativeExpressAdView extends BaseAdView {
    private FillHolder zzrF;

    public NativeExpressAdView(Context context) {
        super(context);
    }

    @Override
    void onFill(JSONObject fill) {
        zzrF = new FillHolder(fill);
    }
}
