/*
 * Passes a category and its map on, unchanged, to AdReporter's recordCategorizedEvent.
 */
package ad.policy;

import java.util.Map;

public final class AdEventSender {

    public static void sendEvent(String category, Map<String, String> params) {
        AdReporter.getInstance().recordCategorizedEvent(category, params);
    }
}
