// Stand-in for Google Mobile Ads internals: the private field chains that AdClickIdParser and
// AdPackageParser read by reflection, each link leading back to this one holder.
package com.google.android.gms.ads.internal;

import org.json.JSONObject;

/**
 * Holds an ad's fill: e is the fill JSON (its tracking_urls_and_actions.click_actions), z its
 * click string ("clickUrl").
 */
public final class FillHolder {
    private final Object zzAo = this;
    private final Object zzrk = this;
    private final Object n = this;
    private final Object l = this;
    private final Object d = this;
    private final Object j = this;
    private final JSONObject e;
    private final String z;

    public FillHolder(JSONObject fill) {
        e = fill;
        z = fill.optString("clickUrl");
    }
}
