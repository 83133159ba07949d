/*
 * The two ways to record an event: by plain name, or by category.
 */
package ad.policy;

import java.util.Map;

public interface EventReporter {
    void recordEvent(String eventName, Map<String, String> params);

    void recordCategorizedEvent(String category, Map<String, String> params);
}
