/*
 * Loads a Facebook NativeAd and maps it into an AdInstance. loadAd reads the placement id from the
 * extras under placementIdKey and fails at once when it is empty. Otherwise it attaches a listener
 * on the calling thread and posts the load to the main thread, caching either all media or none
 * depending on the constructor flag. The listener reports a load, an error, a click or a logged
 * impression through the two callbacks.
 */
package ad.policy;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAd;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdType;

public final class FacebookNativeLoader implements AdNetworkLoader<AdInstance> {
    /**
     * This is the extras key for the placement id; this loader does not read AdMobInitializer's
     * unit key.
     */
    public static String placementIdKey = "key_facebook_placement_id";
    private boolean cacheMedia = false;
    private Handler handler;

    public FacebookNativeLoader(boolean cacheMedia) {
        handler = new Handler(Looper.getMainLooper());
        this.cacheMedia = cacheMedia;
    }

    @Override
    public final void loadAd(final Context context, final Bundle extra, final LoadCallback<AdInstance> lCallback, final LifecycleCallback<AdInstance> lifeCallback) {
        String placementId = extra.getString(placementIdKey);
        if (TextUtils.isEmpty(placementId)) {
            lCallback.onAdFailed(new AdException("no fb placement id", 30000));
            return;
        }
        final NativeAd nativeAd = new NativeAd(context.getApplicationContext(), placementId);
        nativeAd.setAdListener(new AdListener() {
            @Override
            public void onError(Ad ad, AdError error) {
                // With an AdError, the failure message is its code and message joined by a space,
                // so code 7 with message X reads "7 X".
                if (error != null) {
                    lCallback.onAdFailed(new AdException(error.getErrorCode() + " " + error.getErrorMessage(), 30000));
                } else {
                    lCallback.onAdFailed(new AdException("fb ad error unknown reasion", 30000));
                }
            }

            @Override
            public void onAdLoaded(Ad ad) {
                // A load event for any ad other than the one created in this call is reported as a
                // failure, never as a success.
                if (ad == null || nativeAd != ad) {
                    if (lCallback != null) {
                        lCallback.onAdFailed(new AdException("fb ad error unknown reasion", 30000));
                    }
                    return;
                }
                if (lCallback != null) {
                    lCallback.onAdLoaded(buildAdData(nativeAd));
                }
            }

            @Override
            public void onAdClicked(Ad ad) {
                if (lifeCallback != null) {
                    buildAdData((NativeAd) ad);
                    lifeCallback.onAdClicked();
                }
            }

            @Override
            public void onLoggingImpression(Ad ad) {
                if (lifeCallback != null) {
                    buildAdData((NativeAd) ad);
                    lifeCallback.onAdShown();
                }
            }
        });

        handler.post(new Runnable() {
            @Override
            public void run() {
                // With cacheMedia true, all media is fetched with the ad; otherwise the plain
                // loadAd is used.
                if (cacheMedia) {
                    nativeAd.loadAd(NativeAd.MediaCacheFlag.ALL);
                } else {
                    nativeAd.loadAd();
                }
            }
        });

    }

    private static AdInstance buildAdData(NativeAd nativeAd) {
        AdInstance.AdBuilder adBuilder = new AdInstance.AdBuilder();
        // The type is AppInstall when FbAdUtils returns a store id and Content when it is null or
        // empty; the same id is stored as the package name.
        String packageName = FbAdUtils.getStoreId(nativeAd);
        adBuilder.setAdPosition(3)
                .setAdType(TextUtils.isEmpty(FbAdUtils.getStoreId(nativeAd)) ? AdType.Content : AdType.AppInstall)
                .setNativeAd(nativeAd)
                .setAdTitle(nativeAd.getAdTitle())
                .setSubtitle(nativeAd.getAdSubtitle())
                .setBodyText(nativeAd.getAdBody())
                .setPackageName(packageName)
                .setCallToAction(nativeAd.getAdCallToAction());
        // A null icon or cover, or a null URL on it, throws inside the try and leaves that URI
        // unset; the text fields above are copied as returned.
        try {
            adBuilder.setIconUri(Uri.parse(nativeAd.getAdIcon().getUrl()));
        } catch (Exception e) {
        }
        try {
            adBuilder.setCoverImageUri(Uri.parse(nativeAd.getAdCoverImage().getUrl()));
        } catch (Exception e) {
        }
        return adBuilder.adInstance;
    }

}
