// Stand-in for Google Mobile Ads: only the members this app calls. Initialising only notes the
// application id.
package com.google.android.gms.ads;

import android.content.Context;

public final class MobileAds {
    static String applicationId;

    private MobileAds() {
    }

    public static void initialize(Context context, String appId) {
        applicationId = appId;
    }
}
