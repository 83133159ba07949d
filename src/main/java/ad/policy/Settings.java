package ad.policy;

import java.util.Map;

/**
 * The app's settings store is ConfigManager; this holds the contract of its defaults.
 */
public final class Settings {

    private Settings() {
    }

    /**
     * Puts a typed default for each settings key.
     */
    public interface DefaultsProvider {
        /**
         * Writes into defaults rather than returning a new map.
         */
        void putAll(Map<String, Object> defaults);
    }
}
