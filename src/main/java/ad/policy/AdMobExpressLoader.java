/*
 * Loads an AdMob NativeExpressAdView sized from the request extras and reports it as an
 * AdInstance. loadAd reads the unit id, width and height from the Bundle and creates the view on
 * the calling thread. It then posts a runnable to the main-thread handler that sets the size,
 * attaches the listener and starts the request. On success, buildAdData classifies the view by
 * whether a package name can be extracted from it. Load errors and any exception raised while
 * configuring become AdException failures.
 */
package ad.policy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.NativeExpressAdView;
import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdType;

public final class AdMobExpressLoader implements AdNetworkLoader<AdInstance> {
    private Handler handler;

    /**
     * The type is AppInstall when AdPackageParser finds a package name in the view and Content
     * when it returns null or empty; the same lookup also fills the package name field.
     */
    private static AdInstance buildAdData(NativeExpressAdView adView) {
        AdInstance.AdBuilder adBuilder = new AdInstance.AdBuilder().setAdPosition(10)
                .setAdType(TextUtils.isEmpty(AdPackageParser.extractPackageName(adView)) ? AdType.Content : AdType.AppInstall);
        adBuilder.setNativeAd(adView)
                .setPackageName(AdPackageParser.extractPackageName(adView));
        return adBuilder.adInstance;
    }

    public AdMobExpressLoader(Context context, String appId) {
        AdMobInitializer.initialize(context, appId);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void loadAd(final Context context, final Bundle extra, final LoadCallback<AdInstance> lCallback, final LifecycleCallback<AdInstance> lifeCallback) {
        final String placementId = extra.getString(AdMobInitializer.unitKey);
        if (TextUtils.isEmpty(placementId)) {
            lCallback.onAdFailed(new AdException("no admob placement id", 30000));
        } else {
            // A missing width or height key reads as 0, which selects the smart banner size below.
            final int width = extra.getInt(AdMobInitializer.widthKey, 0);
            final int height = extra.getInt(AdMobInitializer.heightKey, 0);
            final NativeExpressAdView adView = new NativeExpressAdView(context);

            Runnable runnable = new Runnable() {
                @Override
                public void run() {
                    try {
                        adView.setAdUnitId(placementId);
                        FileLogger.logDebug("ad_sdk", "admob request: width:"+width+"height："+height);
                        // Both sides must be positive for a custom size: 320 by 50 gives new
                        // AdSize(320, 50), while 320 by 0 or 0 by 50 falls back to SMART_BANNER.
                        if (width > 0 && height > 0) {
                            adView.setAdSize(new AdSize(width, height));
                        } else {
                            adView.setAdSize(AdSize.SMART_BANNER);
                        }
                        adView.setAdListener(new AdListener() {
                            @Override
                            public void onAdLoaded() {
                                FileLogger.logDebug("ad_sdk", "ExpressAd::onAdLoaded width: "+ width + " height:"+height);
                                // Each onAdLoaded builds a fresh AdInstance, so a view that fires
                                // more than one load event reports more than once.
                                lCallback.onAdLoaded(buildAdData(adView));
                            }

                            @Override
                            public void onAdFailedToLoad(int errorCode) {
                                super.onAdFailedToLoad(errorCode);
                                FileLogger.logDebug("ad_sdk", "ExpressAd::onAdFailedToLoad " + errorCode+" width: "+ width + " height:"+height);
                                lCallback.onAdFailed(new AdException("admob ad error  errorCode : " + errorCode, 30000));
                            }

                            @Override
                            public void onAdClosed() {
                                FileLogger.logDebug("ad_sdk", "ExpressAd::onAdClosed.");
                                super.onAdClosed();
                            }

                            @Override
                            public void onAdOpened() {
                                // Opening is reported to the lifecycle callback as a click;
                                // closing is only logged and passed to the superclass.
                                FileLogger.logDebug("ad_sdk", "ExpressAd::onAdOpened.");
                                super.onAdOpened();
                                buildAdData(adView);
                                lifeCallback.onAdClicked();
                            }
                        });

                        adView.loadAd(new AdRequest.Builder().build());
                    } catch (Exception e) {
                        lCallback.onAdFailed(new AdException(e));
                    }

                }
            };

            handler.post(runnable);
        }
    }
}
