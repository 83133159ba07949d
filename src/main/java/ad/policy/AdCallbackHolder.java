package ad.policy;

/**
 * Holds the callback through which a screen follows its ad request.
 */
public final class AdCallbackHolder {

    /**
     * Never instantiated; the class exists only to hold the AdCallback interface.
     */
    private AdCallbackHolder() {
    }

    public interface AdCallback {
        /**
         * No ad is ready yet: the screen goes on without one.
         */
        void onAdUnavailable();

        /**
         * An ad arrived, with the loader that produced it.
         */
        void onAdLoaded(AdInstance ad, AdLoader adLoader);
    }
}
