package ad.policy;

import android.content.Context;

/**
 * Names the SDK's own preferences file (the app version the policy was fetched for, the install
 * id) and holds the context to open it with, null before the SDK starts.
 */
public final class PrefsStore {
    static String prefsName = "ad_sdk";
    private static final PrefsStore instance = new PrefsStore();
    Context context;

    private PrefsStore() {
    }

    public static PrefsStore getInstance(Context context) {
        if (context != null) {
            // Any non-null context replaces the kept one; a null call returns the instance
            // unchanged.
            instance.context = context.getApplicationContext();
        }
        return instance;
    }
}
