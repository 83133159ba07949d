package ad.policy;

import android.content.Context;
import android.os.Bundle;

import com.taltevel.ads.AdException;

/**
 * One implementation per ad network, where T is that network's ad type. loadCallback reports the
 * load outcome, and lifecycleCallback reports the ad's impression and click.
 */
public interface AdNetworkLoader<T> {
    void loadAd(Context context, Bundle pairs, LoadCallback<T> loadCallback, LifecycleCallback<T> lifecycleCallback);

    public static interface LoadCallback<T> {
        public void onAdLoaded(T ad);
        public void onAdFailed(AdException error);
    }

    public static interface LifecycleCallback<T> {
        public void onAdShown();
        public void onAdClicked();
    }
}
