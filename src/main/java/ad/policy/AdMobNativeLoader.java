/*
 * Requests AdMob native ads through an AdLoader that accepts both the app install and the content
 * formats. Whichever format arrives is converted into an AdInstance with its text, icon and first
 * image. loadAd validates the unit id and builds the loader with one listener per format plus a
 * general AdListener. Depending on cacheMedia, it can ask for image URLs in place of fetched
 * images. Only the final loadAd call is posted to the main thread. The latest result is kept in
 * the nativeAd field, which both format listeners write.
 */
package ad.policy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAdOptions;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdType;

public final class AdMobNativeLoader implements AdNetworkLoader<AdInstance> {
    /**
     * This is written by whichever format listener fires last; loadAd itself never reads it.
     */
    AdInstance nativeAd;
    private Handler handler = new Handler(Looper.getMainLooper());
    /**
     * The policy item's cacheable flag, as FacebookNativeLoader's cacheMedia: when true AdMob
     * fetches the images itself; when false loadAd asks it for the image asset URLs only.
     */
    private boolean cacheMedia = false;

    // Maps an AdMob native ad onto an AdInstance; formats other than app install and content give null.
    private static AdInstance buildAdData(NativeAd ad) {
        // Both formats share position 4; the AdType and the optional fields set below tell them
        // apart.
        AdInstance.AdBuilder adBuilder = new AdInstance.AdBuilder().setAdPosition(4);
        AdInstance result;
        if (ad instanceof NativeAppInstallAd) {
            NativeAppInstallAd appInstallAd = (NativeAppInstallAd) ad;
            // Only the app install branch looks up a package name; content ads leave it unset.
            String packageName = AdClickIdParser.extractAppInstallId(appInstallAd);
            adBuilder.setAdType(AdType.AppInstall).setNativeAd(appInstallAd);
            // Each text and image field is copied only when the SDK returns it, so an absent asset
            // leaves that field unset on the builder.
            if (appInstallAd.getCallToAction() != null) {
                adBuilder.setCallToAction(appInstallAd.getCallToAction().toString());
            }
            if (appInstallAd.getBody() != null) {
                adBuilder.setBodyText(appInstallAd.getBody().toString());
            }
            if (appInstallAd.getHeadline() != null) {
                adBuilder.setAdTitle(appInstallAd.getHeadline().toString());
            }
            // The icon needs both an image entry and a URI on it; when URLs are requested instead
            // of images, the URI is what the SDK fills in.
            if (appInstallAd.getIcon() != null && appInstallAd.getIcon().getUri() != null) {
                adBuilder.setIconUri(appInstallAd.getIcon().getUri());
            }
            // Only the first image becomes the cover; a null or empty image list leaves the cover
            // unset.
            if (appInstallAd.getImages() != null && appInstallAd.getImages().size() > 0) {
                adBuilder.setCoverImageUri(appInstallAd.getImages().get(0).getUri());
            }
            adBuilder.setPackageName(packageName);
            result = adBuilder.adInstance;
        } else if (ad instanceof NativeContentAd) {
            NativeContentAd contentAd = (NativeContentAd) ad;
            adBuilder.setAdType(AdType.Content).setNativeAd(contentAd);
            if (contentAd.getCallToAction() != null) {
                adBuilder.setCallToAction(contentAd.getCallToAction().toString());
            }
            if (contentAd.getBody() != null) {
                adBuilder.setBodyText(contentAd.getBody().toString());
            }
            if (contentAd.getHeadline() != null) {
                adBuilder.setAdTitle(contentAd.getHeadline().toString());
            }
            // Content ads are given no icon from an icon asset here; the advertiser logo's URI is
            // used as the icon instead.
            if (contentAd.getLogo() != null && contentAd.getLogo().getUri() != null) {
                adBuilder.setIconUri(contentAd.getLogo().getUri());
            }
            if (contentAd.getImages() != null && contentAd.getImages().size() > 0) {
                adBuilder.setCoverImageUri(contentAd.getImages().get(0).getUri());
            }
            result = adBuilder.adInstance;
        } else {
            result = null;
        }
        return result;
    }

    /**
     * AdMobInitializer runs with the app id before any load can be made.
     */
    public AdMobNativeLoader(Context context, String appId, boolean cacheMedia) {
        AdMobInitializer.initialize(context, appId);
        this.cacheMedia = cacheMedia;
    }

    @Override
    public final void loadAd(final Context context, final Bundle extra, final LoadCallback<AdInstance> lCallback, final LifecycleCallback<AdInstance> lifeCallback) {
        final String placementId = extra.getString(AdMobInitializer.unitKey);
        if (TextUtils.isEmpty(placementId)) {
            lCallback.onAdFailed(new AdException("no admob placement id", 30000));
            return;
        }
        AdLoader.Builder loaderBuilder = null;
        try {
            // The application context is passed so the AdLoader is built on a context that
            // outlives the caller's.
            loaderBuilder = new AdLoader.Builder(context.getApplicationContext(), placementId);
            loaderBuilder.forAppInstallAd(new NativeAppInstallAd.OnAppInstallAdLoadedListener() {
                @Override
                public void onAppInstallAdLoaded(NativeAppInstallAd appInstallAd) {
                    // A null ad from the SDK is reported as a failure instead of producing a null
                    // AdInstance.
                    if (appInstallAd != null) {
                        nativeAd = buildAdData(appInstallAd);
                        lCallback.onAdLoaded(nativeAd);
                    } else {
                        lCallback.onAdFailed(new AdException("admob ad error unknown reasion", 30000));
                    }
                }
            }).forContentAd(new NativeContentAd.OnContentAdLoadedListener() {
                @Override
                public void onContentAdLoaded(NativeContentAd nativeContentAd) {
                    if (nativeContentAd != null) {
                        nativeAd = buildAdData(nativeContentAd);
                        lCallback.onAdLoaded(nativeAd);
                    } else {
                        lCallback.onAdFailed(new AdException("admob ad error unknown reasion", 30000));
                    }
                }
            }).withAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                }

                @Override
                public void onAdFailedToLoad(int errorCode) {
                    super.onAdFailedToLoad(errorCode);
                    lCallback.onAdFailed(new AdException("admob ad error  errorCode : " + errorCode, 30000));
                }

                @Override
                public void onAdLeftApplication() {
                    super.onAdLeftApplication();
                }

                @Override
                public void onAdOpened() {
                    super.onAdOpened();
                    lifeCallback.onAdClicked();
                }

                @Override
                public void onAdLoaded() {
                    super.onAdLoaded();
                }
            });
        } catch (Exception e) {
            e.printStackTrace();
            loaderBuilder = null;
        }
        if (loaderBuilder == null) return;
        // With cacheMedia false, the returned image URIs are what buildAdData stores as icon and
        // cover; with true, no native options are added.
        if (!cacheMedia) {
            loaderBuilder.withNativeAdOptions(new NativeAdOptions.Builder().setReturnUrlsForImageAssets(true).build());
        }
        // The loader and request are both built on the calling thread; only the request itself is
        // posted to the main thread.
        final AdLoader loader = loaderBuilder.build();
        final AdRequest request = new AdRequest.Builder().addTestDevice("5CECDD5D91CEB4D62DF1E73FE50037F2").build();
        handler.post(new Runnable() {
            @Override
            public void run() {
                loader.loadAd(request);
            }
        });
    }
}
