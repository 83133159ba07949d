/*
 * Loads one AdMob smart-banner AdView per loadAd call and reports it through the given callbacks.
 * The constructor initialises AdMob with the app id and binds a handler to the main looper. loadAd
 * reads the ad unit id from the extras and fails at once when it is absent; otherwise it posts the
 * view's setup and request to the main thread. The SDK listener turns the first load into an
 * AdInstance wrapping the view and a load error into an AdException, and reports an opened ad as a
 * click.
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
import com.google.android.gms.ads.AdView;
import com.taltevel.ads.AdException;

public final class AdMobBannerLoader implements AdNetworkLoader<AdInstance> {
    private Handler handler;
    public static String logTag = "ad_sdk";

    public AdMobBannerLoader(Context context, String appId) {
        AdMobInitializer.initialize(context, appId);
        handler = new Handler(Looper.getMainLooper());
    }

    @Override
    public final void loadAd(final Context context, final Bundle extra, final LoadCallback<AdInstance> lCallback, final LifecycleCallback<AdInstance> lifeCallback) {
        // The unit id comes from the same AdMobInitializer key the other AdMob loaders read; null
        // and empty both fail through TextUtils.isEmpty before any SDK view setup.
        final String placementId = extra.getString(AdMobInitializer.unitKey);
        if (TextUtils.isEmpty(placementId)) {
            lCallback.onAdFailed(new AdException("no admob placement id", 30000));
        } else {
            // The view is created on the calling thread with the caller's context, while
            // everything that configures it or starts the request runs later on the main thread.
            final AdView bannerView = new AdView(context);

            handler.post(new Runnable() {
                @Override
                public void run() {
                    bannerView.setAdUnitId(placementId);
                    // The size is fixed here, unlike AdMobExpressLoader, which reads width and
                    // height from the extras; no size keys are read by this loader.
                    bannerView.setAdSize(AdSize.SMART_BANNER);
                    bannerView.setAdListener(new AdListener() {
                        AdInstance adInstance;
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

                        // Opening the banner is the only event forwarded to the lifecycle
                        // callback, as a click; closing and leaving the application only call the
                        // superclass.
                        @Override
                        public void onAdOpened() {
                            super.onAdOpened();
                            lifeCallback.onAdClicked();
                        }

                        @Override
                        public void onAdLoaded() {
                            super.onAdLoaded();
                            // Only the first onAdLoaded for this view is reported; any later load
                            // event keeps the cached instance and sends nothing further.
                            if (adInstance == null) {
                                AdInstance.AdBuilder adBuilder = new AdInstance.AdBuilder();
                                adBuilder.setAdPosition(12)
                                        .setNativeAd(bannerView);
                                adInstance = adBuilder.adInstance;
                                lCallback.onAdLoaded(adInstance);
                            }
                        }
                    });

                    bannerView.loadAd(new AdRequest.Builder().build());
                }
            });
        }
    }
}
