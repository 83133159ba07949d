// Stand-in for Google Mobile Ads: only the members this app calls.
package com.google.android.gms.ads;

import android.content.Context;

import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;

import org.json.JSONObject;

/**
 * Loads native ads of the formats it was built for. The fill's "format" says which one it is:
 * "content" or "appInstall".
 */
public class AdLoader {
    private final Builder builder;

    AdLoader(Builder builder) {
        this.builder = builder;
    }

    public void loadAd(AdRequest request) {
        request.fetch(builder.adUnitId, new AdRequest.FillCallback() {
            @Override
            public void onFill(JSONObject fill, int errorCode) {
                if (fill != null) {
                    boolean content = "content".equals(fill.optString("format"));
                    if (content && builder.contentListener != null) {
                        builder.contentListener.onContentAdLoaded(new NativeContentAd(fill));
                        return;
                    }
                    if (!content && builder.appInstallListener != null) {
                        builder.appInstallListener.onAppInstallAdLoaded(new NativeAppInstallAd(fill));
                        return;
                    }
                    errorCode = AdRequest.ERROR_CODE_NO_FILL;
                }
                if (builder.listener != null) {
                    builder.listener.onAdFailedToLoad(errorCode);
                }
            }
        });
    }

    public static class Builder {
        final String adUnitId;
        NativeAppInstallAd.OnAppInstallAdLoadedListener appInstallListener;
        NativeContentAd.OnContentAdLoadedListener contentListener;
        AdListener listener;

        /**
         * The context is dropped in this stub, while the real builder keeps it to load ads with.
         */
        public Builder(Context context, String adUnitId) {
            this.adUnitId = adUnitId;
        }

        public Builder forAppInstallAd(NativeAppInstallAd.OnAppInstallAdLoadedListener listener) {
            appInstallListener = listener;
            return this;
        }

        public Builder forContentAd(NativeContentAd.OnContentAdLoadedListener listener) {
            contentListener = listener;
            return this;
        }

        public Builder withAdListener(AdListener listener) {
            this.listener = listener;
            return this;
        }

        /**
         * The options are ignored in this stub, unlike Google Mobile Ads, which applies them to
         * the native ads it hands back.
         */
        public Builder withNativeAdOptions(NativeAdOptions options) {
            return this;
        }

        public AdLoader build() {
            return new AdLoader(this);
        }
    }
}
