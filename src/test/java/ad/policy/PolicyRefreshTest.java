/*
 * Drops AdPolicyManager's singleton so that a fresh manager reads the policy that SdkTestBase
 * waited for, then runs SdkPolicyRefreshTask twice and counts /policy requests at the server. The
 * first run leaves the stored policy alone. After versionCode is set to 3290, the run clears the
 * policy, fetches it once more, notifies the listeners, and stores 3291 as the version code.
 */
package ad.policy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.SharedPreferences;

import org.junit.Test;

/**
 * The policy is fetched at start, stored, handed to listeners, and fetched again
 * only after an app update.
 */
public class PolicyRefreshTest extends SdkTestBase {
    @Test
    public void policyIsStoredAndFetchedAgainAfterAnAppUpdate() throws Exception {
        AdPolicyManager.instance = null;
        AdPolicyManager manager = AdPolicyManager.getInstance(app);
        assertEquals(7, manager.getVersion());
        assertEquals("ca-app-pub-0000000000000007~0000000007", manager.getPolicyTag());
        int fetches = received("/policy");
        int[] updates = {0};
        manager.listeners.add(() -> updates[0]++);

        SharedPreferences sdkPrefs = PreferencesCache.getInstance().getPreferences(app, PrefsStore.prefsName);
        new SdkPolicyRefreshTask().run();
        assertEquals(7, manager.getVersion());

        sdkPrefs.edit().putInt("versionCode", 3290).commit();
        new SdkPolicyRefreshTask().run();
        assertNull(manager.getPolicy());
        // The refetch is answered asynchronously, so the looper is idled until the listener has
        // run once.
        idleUntil(() -> updates[0] == 1);
        assertEquals(7, manager.getVersion());
        assertEquals(fetches + 1, received("/policy"));
        assertEquals(3291, sdkPrefs.getInt("versionCode", 0));
    }
}
