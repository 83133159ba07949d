package ad.policy;

import java.util.List;

/**
 * Told on the main thread what an offers request brought.
 */
public interface OfferCallback {
    void onSuccess(List<AdOffer> offers);

    /**
     * Gets a text message rather than an exception.
     */
    void onError(String message);
}
