/*
 * Loads an AdMob interstitial and reports it as an AdInstance wrapping the InterstitialAd itself.
 * Unlike the other AdMob loaders, it builds its main-thread handler from the context on every
 * call. After the unit id check, a posted runnable sets the id, attaches a listener and starts the
 * request. The request is only made when the ad is neither loading nor already loaded. The
 * listener reports a confirmed load, load errors and lifecycle events through the two callbacks.
 */
package ad.policy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;
import com.taltevel.ads.AdException;

public final class AdMobInterstitialLoader implements AdNetworkLoader<AdInstance> {
    public AdMobInterstitialLoader(Context context, String appId) {
        AdMobInitializer.initialize(context, appId);
    }

    @Override
    public final void loadAd(final Context context, final Bundle extra, final LoadCallback<AdInstance> lCallback, final LifecycleCallback<AdInstance> lifeCallback) {
        // Context.getMainLooper returns the process's main looper, so the posted work runs on the
        // UI thread as in the other loaders.
        Handler handler = new Handler(context.getMainLooper());

        final String placementId = extra.getString(AdMobInitializer.unitKey);
        final InterstitialAd ad = new InterstitialAd(context);
        if (TextUtils.isEmpty(placementId)) {
            lCallback.onAdFailed(new AdException("no admob placement id", 30000));
        } else {
            handler.post(new Runnable() {
                @Override
                public void run() {
                    try {
                        ad.setAdUnitId(placementId);
                        // This guards against requesting again while a request is in flight or
                        // after one has completed; in that case neither callback is called.
                        if (!ad.isLoading() && !ad.isLoaded()) {
                            AdRequest adRequest = new AdRequest.Builder().build();
                            ad.setAdListener(new AdListener() {
                                // It holds the instance built in onAdLoaded; no other callback in
                                // this listener reads it.
                                AdInstance adInstance;

                                @Override
                                public void onAdClosed() {
                                    FileLogger.logDebug("ad_sdk", "InterstitialAd::onAdClosed.");
                                    super.onAdClosed();
                                }

                                @Override
                                public void onAdFailedToLoad(int errorCode) {
                                    super.onAdFailedToLoad(errorCode);
                                    FileLogger.logDebug("ad_sdk", "InterstitialAd::onAdFailedToLoad" + errorCode);
                                    lCallback.onAdFailed(new AdException("admob ad error  errorCode : " + errorCode, 30000));
                                }

                                @Override
                                public void onAdLeftApplication() {
                                    FileLogger.logDebug("ad_sdk", "InterstitialAd::onAdLeftApplication.");
                                    super.onAdLeftApplication();
                                    // Leaving the application follows a tap on the ad, so it
                                    // is reported as the click, and opening the ad as shown. The
                                    // SDK's own onAdClosed only logs.
                                    lifeCallback.onAdClicked();
                                }

                                @Override
                                public void onAdOpened() {
                                    FileLogger.logDebug("ad_sdk", "InterstitialAd::onAdOpened.");
                                    super.onAdOpened();
                                    lifeCallback.onAdShown();
                                }

                                @Override
                                public void onAdLoaded() {
                                    FileLogger.logDebug("ad_sdk", "InterstitialAd::onAdLoaded.");
                                    super.onAdLoaded();
                                    // isLoaded is checked again so that a load event without a
                                    // ready ad becomes a failure instead of an unusable instance.
                                    if (ad.isLoaded()) {
                                        adInstance = new AdInstance.AdBuilder()
                                                .setNativeAd(ad)
                                                .setAdPosition(11).adInstance;
                                        lCallback.onAdLoaded(adInstance);
                                    } else {
                                        lCallback.onAdFailed(new AdException("admob ad error unknown reasion", 30000));
                                    }
                                }
                            });
                            ad.loadAd(adRequest);
                        }
                    } catch (Exception e) {
                        lCallback.onAdFailed(new AdException("admob ad error ", 30000));
                    }

                }
            });
        }
    }
}
