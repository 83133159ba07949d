package ad.policy;

import com.taltevel.ads.AdException;

import java.util.List;

/**
 * Told on the main thread what a request of AdLoader brought.
 */
public interface AdLoadListener {
    void onAdsLoaded(List<AdInstance> ads);

    /**
     * Only AdException arrives here; unchecked exceptions end up in the Future of requestAds.
     */
    void onAdsFailed(AdException e);
}
