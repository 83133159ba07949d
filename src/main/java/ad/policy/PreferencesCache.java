/*
 * Opens the SDK's preference files by name in private mode through one shared instance.
 */
package ad.policy;

import android.content.Context;
import android.content.SharedPreferences;

/**
 * Hands out the SDK's private preference files by name.
 */
public final class PreferencesCache {
    private static final PreferencesCache instance = new PreferencesCache();

    private PreferencesCache() {
    }

    public static PreferencesCache getInstance() {
        return instance;
    }

    /**
     * Each call goes to the context. Within a process, the platform returns the same
     * SharedPreferences object for the same name.
     */
    public SharedPreferences getPreferences(Context context, String name) {
        return context.getSharedPreferences(name, Context.MODE_PRIVATE);
    }
}
