// Stand-in for Google Mobile Ads: only the members this app calls.
package com.google.android.gms.ads.formats;

/**
 * How native ads are handed over. This stand-in hands over image urls only, whatever is asked.
 */
public final class NativeAdOptions {
    NativeAdOptions() {
    }

    public static final class Builder {
        public Builder setReturnUrlsForImageAssets(boolean returnUrls) {
            return this;
        }

        public NativeAdOptions build() {
            return new NativeAdOptions();
        }
    }
}
