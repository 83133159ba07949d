/*
 * Fetches offers through an AdOffer's requester and turns the first one into an AdInstance. loadAd
 * builds the AdOffer on the application context and installs a listener on its requester before
 * posting the request to the main thread, so the listener is in place before any result can
 * arrive. The field pendingTask holds the most recently posted request runnable.
 */
package ad.policy;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.taltevel.ads.AdException;
import com.taltevel.ads.formats.AdType;

import java.util.List;

public final class VirgoNativeLoader implements AdNetworkLoader {
    private Handler handler = new Handler(Looper.getMainLooper());
    private Runnable pendingTask;

    @Override
    public final void loadAd(Context context, Bundle extra, LoadCallback loadCallback, LifecycleCallback lifeCallback) {
        // The application context is passed so the AdOffer is built on a context that outlives the
        // caller's.
        Context ctx = context.getApplicationContext();
        final AdOffer offer = new AdOffer(ctx);
        OfferCallback adOfferListener = new OfferCallback() {
            @Override
            public void onSuccess(List<AdOffer> list) {
                // Only the first offer is used; an empty list is reported as a "no fill" failure.
                if (list.size() > 0) {
                    AdInstance adData = buildAdData(list.get(0));
                    loadCallback.onAdLoaded(adData);
                } else {
                    loadCallback.onAdFailed(new AdException("no fill"));
                }
            }

            @Override
            public void onError(String errorMessage) {
                // The requester's error text becomes the exception message unchanged.
                loadCallback.onAdFailed(new AdException(errorMessage));
            }
        };
        offer.requester.setAdOfferListener(adOfferListener);

        pendingTask = new Runnable() {
            @Override
            public void run() {
                offer.requester.requestOffer();
            }
        };

        // The request runs on the main thread, after the listener set above is already attached to
        // the requester.
        handler.post(pendingTask);
    }

    /**
     * Every offer is reported as AppInstall with position 7. A null or unparsable icon or banner
     * URL leaves that URI unset. The offer's short description is the body text, its reason title
     * the subtitle and its banner the cover image.
     */
    static AdInstance buildAdData(AdOffer offer) {
        AdInstance.AdBuilder adBuilder = new AdInstance.AdBuilder();
        adBuilder.setAdPosition(7)
                .setNativeAd(offer)
                .setAdTitle(offer.title)
                .setAdType(AdType.AppInstall)
                .setBodyText(offer.shortDesc)
                .setCallToAction(offer.ctaBtn)
                .setPackageName(offer.pkgName)
                .setSubtitle(offer.reasonTitle);
        try {
            adBuilder.setIconUri(Uri.parse(offer.iconUrl));
        } catch (Exception e) {
        }
        try {
            adBuilder.setCoverImageUri(Uri.parse(offer.banner));
        } catch (Exception e) {
        }
        return adBuilder.adInstance;
    }
}
