package ad.policy;

/**
 * Told on every click of the ad that it is set on.
 */
public interface AdClickListener {
    /**
     * AdLoader sets one listener on all the ads it returns, so a single instance hears clicks from
     * each of them.
     */
    void onAdClicked();
}
