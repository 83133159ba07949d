package ad.policy;

import java.util.Map;

/**
 * Hands the SDK's events on to its listener (AdEventTracker, set by SdkInitializer.setEventListener).
 * Without a listener events go nowhere.
 */
public final class AdReporter {
    private static final AdReporter instance = new AdReporter();
    /**
     * volatile, so a listener set on one thread is seen by events recorded on any other.
     */
    public volatile EventReporter listener;

    private AdReporter() {
    }

    public static AdReporter getInstance() {
        return instance;
    }

    public void recordEvent(String eventName, Map<String, String> params) {
        // Read once into a local, so clearing listener between the check and the call cannot cause
        // a null dereference.
        EventReporter reporter = listener;
        if (reporter != null) {
            reporter.recordEvent(eventName, params);
        }
    }

    public void recordCategorizedEvent(String category, Map<String, String> params) {
        EventReporter reporter = listener;
        if (reporter != null) {
            reporter.recordCategorizedEvent(category, params);
        }
    }
}
