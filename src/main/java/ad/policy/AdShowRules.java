package ad.policy;

import android.content.Context;

/**
 * The show rules of the policy that AdLoader.canShow checks and AdInstance.recordImpression
 * counts for. Without a policy or placement every rule is off.
 */
public final class AdShowRules {
    static AdShowRules instance;
    /**
     * The application context, which canShow also uses for the preferences file and the install
     * time.
     */
    Context context;

    private AdShowRules(Context context) {
        this.context = context;
    }

    public static synchronized AdShowRules getInstance(Context context) {
        if (instance == null) {
            instance = new AdShowRules(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Each rule looks the policy up afresh, so a refreshed policy applies at the next check.
     */
    public boolean usesGlobalLimits(int pageId) {
        AdPlacement placement = AdPolicyManager.getInstance(context).getPlacement(pageId);
        return placement != null && placement.globalLimits;
    }

    public long getAdsInterval() {
        AdConfig config = AdPolicyManager.getInstance(context).getPolicy();
        // 0 without a policy, which means no global gap.
        return config == null ? 0 : config.adsInterval;
    }

    public int getMaxShowDaily() {
        AdConfig config = AdPolicyManager.getInstance(context).getPolicy();
        // 0 without a policy, which canShow reads as no daily cap.
        return config == null ? 0 : config.maxShowDaily;
    }

    public long getPageInterval(int pageId) {
        AdPlacement placement = AdPolicyManager.getInstance(context).getPlacement(pageId);
        return placement == null ? 0 : placement.pageInterval;
    }

    public long getNewUserProtectTime(int pageId) {
        AdPlacement placement = AdPolicyManager.getInstance(context).getPlacement(pageId);
        return placement == null ? 0 : placement.newUserProtectTime;
    }

    public int getCountInterval(int pageId) {
        AdPlacement placement = AdPolicyManager.getInstance(context).getPlacement(pageId);
        return placement == null ? 0 : placement.countInterval;
    }

    /**
     * The "interval" preferences key of the placement's show count.
     */
    public static String getShowCountKey(int pageId) {
        // Example: pageId 12 gives "count_12".
        return "count_" + pageId;
    }
}
