/*
 * Reads and writes longs and booleans in the private "config" preferences. It uses one shared
 * instance whose defaults map is filled once from SettingsDefaults when the class loads.
 */
package ad.policy;

import android.content.SharedPreferences;

import com.ps.theme.pro.App;

import java.util.HashMap;
import java.util.Map;

/**
 * The app's persistent settings, in the "config" preferences. A key never written reads as its
 * default from SettingsDefaults.
 */
public final class ConfigManager {

    /**
     * Created eagerly, so the defaults are fixed before any caller asks for a value.
     */
    private static final ConfigManager instance = new ConfigManager(new SettingsDefaults.DefaultValues());

    private final Map<String, Object> defaults = new HashMap<>();

    private ConfigManager(Settings.DefaultsProvider provider) {
        // The provider writes its key/default pairs into the map. The map is not changed after
        // construction.
        provider.putAll(defaults);
    }

    public static ConfigManager getInstance() {
        return instance;
    }

    private SharedPreferences preferences() {
        return PreferencesCache.getInstance().getPreferences(App.getContext(), "config");
    }

    public long getLong(String key) {
        Object value = defaults.get(key);
        // A default that isn't stored as a Long, or is missing, falls back to 0. For example, a
        // key with no default and no stored value reads as 0.
        return preferences().getLong(key, value instanceof Long ? (Long) value : 0L);
    }

    public void putLong(String key, long value) {
        // apply() updates the in-memory preferences at once and writes to disk in the background,
        // so a getLong right after this sees the new value.
        preferences().edit().putLong(key, value).apply();
    }

    public void putBoolean(String key, boolean value) {
        preferences().edit().putBoolean(key, value).apply();
    }
}
