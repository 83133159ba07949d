/*
 * Runs on a worker thread at SDK start. It compares the version code saved in PrefsStore's
 * preferences with the installed one, and when the installed version is higher it clears the
 * stored policy, queues a fresh fetch and saves the new version. For example, saved 12 and current
 * 13 trigger a refetch, while equal versions or a downgrade do not. DeviceInfo ids are ensured on
 * every run.
 */
package ad.policy;

import android.content.SharedPreferences;

final class SdkPolicyRefreshTask
implements Runnable {
    @Override
    public final void run() {
        int savedVersion = 0;
        PrefsStore prefsStore = PrefsStore.getInstance(SdkInitializer.context);
        // Without a PrefsStore context, savedVersion stays 0 and the new version cannot be saved.
        // Any positive version code then clears the policy on every run.
        if (prefsStore.context != null) {
            savedVersion = PreferencesCache.getInstance().getPreferences(prefsStore.context, PrefsStore.prefsName).getInt("versionCode", 0);
        }
        int currentVersion = AppUtils.getVersionCode(SdkInitializer.context);
        // After an app update, drop the stored policy and fetch it again
        if (savedVersion < currentVersion) {
            AdPolicyManager adPolicyManager = AdPolicyManager.getInstance(SdkInitializer.context);
            FileLogger.logDebug("AdPolicy", "invalidatePolicy");
            adPolicyManager.policyStorage.clear();
            TaskExecutors.getWorkerPool().execute(new AdPolicyManager.PolicyRefresh(adPolicyManager));
            if (prefsStore.context != null) {
                SharedPreferences.Editor editor = PreferencesCache.getInstance().getPreferences(prefsStore.context, PrefsStore.prefsName).edit();
                editor.putInt("versionCode", currentVersion);
                editor.apply();
            }
        }
        DeviceInfo.getInstance().ensureIds();
    }
}
