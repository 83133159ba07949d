package ad.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.alibaba.fastjson.JSON;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The ad policy: fetched from the endpoint the API list names "adPolicy", kept in policyStorage
 * and handed out parsed. Listeners hear of each refresh.
 */
public final class AdPolicyManager {
    static AdPolicyManager instance;
    public final List<PolicyListener> listeners = new CopyOnWriteArrayList<>();
    final PolicyStorage policyStorage;
    private final Context context;

    private AdPolicyManager(Context context) {
        this.context = context;
        // The preferences file "ad_policy" holds the policy JSON; PolicyStorage keeps the parsed
        // form in memory.
        policyStorage = new PolicyStorage(PreferencesCache.getInstance().getPreferences(context, "ad_policy"));
    }

    public static synchronized AdPolicyManager getInstance(Context context) {
        if (instance == null) {
            // The application context is kept, so the context passed by the first caller is not
            // retained.
            instance = new AdPolicyManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * The stored policy, or null while none has been fetched.
     */
    public AdConfig getPolicy() {
        // The first call after start-up parses the stored JSON on the calling thread.
        return policyStorage.get();
    }

    public AdPlacement getPlacement(int pageId) {
        AdConfig config = getPolicy();
        if (config != null && config.placements != null) {
            for (AdPlacement placement : config.placements) {
                if (placement.pageId == pageId) {
                    return placement;
                }
            }
        }
        return null;
    }

    public int getVersion() {
        AdConfig config = getPolicy();
        return config == null ? 0 : config.version;
    }

    /**
     * The AdMob application id the policy names, "" without a policy.
     */
    public String getPolicyTag() {
        AdConfig config = getPolicy();
        return config == null || config.policyTag == null ? "" : config.policyTag;
    }

    public interface PolicyListener {
        void onPolicyUpdated();
    }

    /**
     * The policy JSON in the preferences file "ad_policy", parsed once per change.
     */
    static final class PolicyStorage {
        private final SharedPreferences preferences;
        /**
         * volatile, so a policy put on a refresh thread is seen by readers on other threads.
         */
        private volatile AdConfig config;

        PolicyStorage(SharedPreferences preferences) {
            this.preferences = preferences;
        }

        AdConfig get() {
            if (config == null) {
                String json = preferences.getString("policy", null);
                // With no stored string, config stays null and the next call checks again.
                config = json == null ? null : JSON.parseObject(json, AdConfig.class);
            }
            return config;
        }

        void put(String json) {
            // Parsing comes first, so JSON that fastjson cannot parse throws before anything is
            // saved, and the old policy stays.
            config = JSON.parseObject(json, AdConfig.class);
            preferences.edit().putString("policy", json).apply();
        }

        void clear() {
            config = null;
            // Removes every key in "ad_policy", not only "policy".
            preferences.edit().clear().apply();
        }
    }

    /**
     * Fetches the policy, stores it and tells the listeners. A failed fetch keeps the stored one.
     */
    public static final class PolicyRefresh implements Runnable {
        private final AdPolicyManager manager;

        public PolicyRefresh(AdPolicyManager manager) {
            this.manager = manager;
        }

        @Override
        public void run() {
            try {
                String url = ApiUrlResolver.getApiUrl(manager.context, "adPolicy");
                if (TextUtils.isEmpty(url)) {
                    FileLogger.logDebug("AdPolicy", "no policy url");
                    return;
                }
                // A fetch or parse failure jumps to the catch, which returns before any listener
                // is told.
                manager.policyStorage.put(fetch(url));
                FileLogger.logDebug("AdPolicy", "policy updated, version " + manager.getVersion());
            } catch (Exception e) {
                FileLogger.logDebug("AdPolicy", "policy fetch failed: " + e);
                return;
            }
            // Listeners run on whichever thread runs this refresh; the copy-on-write list allows
            // additions and removals during iteration.
            for (PolicyListener listener : manager.listeners) {
                listener.onPolicyUpdated();
            }
        }

        /**
         * The body of a GET of url as UTF-8 text; IOException unless the answer is 200.
         */
        static String fetch(String url) throws IOException {
            HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
            InputStream in = connection.getInputStream();
            ByteArrayOutputStream out = new ByteArrayOutputStream();
            byte[] buffer = new byte[4096];
            // read returns -1 at the end of the stream, which stops the loop.
            for (int n; (n = in.read(buffer)) > 0; ) {
                out.write(buffer, 0, n);
            }
            in.close();
            // The body is decoded as UTF-8 whatever charset the response declares.
            return out.toString("UTF-8");
        }
    }
}
