package ad.policy;

import java.util.Map;

/**
 * The app settings' parts that SettingsDefaults plugs into.
 */
public final class Settings {
    private Settings() {
    }

    /**
     * Puts each setting's default value into the map.
     */
    public interface DefaultsProvider {
        void putAll(Map<String, Object> defaults);
    }
}
