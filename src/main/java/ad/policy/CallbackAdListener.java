package ad.policy;

import android.app.Activity;

import com.taltevel.ads.AdException;

import java.util.List;

/**
 * Hands the first loaded ad, with its loader, to a screen's AdCallback. A failed load changes
 * nothing: the screen's own timer goes on.
 */
public final class CallbackAdListener implements AdLoadListener {
    public final AdCallbackHolder.AdCallback callback;
    public AdLoader adLoader;

    public CallbackAdListener(Activity activity, AdCallbackHolder.AdCallback callback) {
        this.callback = callback;
    }

    @Override
    public void onAdsLoaded(List<AdInstance> ads) {
        if (ads != null && !ads.isEmpty()) {
            callback.onAdLoaded(ads.get(0), adLoader);
        }
    }

    @Override
    public void onAdsFailed(AdException e) {
    }
}
