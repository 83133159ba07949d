package ad.policy;

import java.util.List;

/**
 * One placement (page) of the policy: its show rules and its waterfall of policy items, highest
 * priority first.
 */
public final class AdPlacement {
    /**
     * AdPolicyManager.getPlacement compares this with AdLoader's pageId, and the first match wins.
     */
    public int pageId;
    public boolean enabled;
    /**
     * WaterfallLoader writes count and index into these items, so they change after a load.
     */
    public List<PolicyItem> items;
    /** Whether the global gap and daily cap (AdConfig) apply to this placement. */
    public boolean globalLimits;
    /** Least gap in ms between two shows on this placement. */
    public long pageInterval;
    /** How long in ms after the install this placement shows nothing. */
    public long newUserProtectTime;
    /** Shows only when its show count is a multiple of this; 0 or less is off. */
    public int countInterval;
    public boolean installed;
    public boolean cached;
    public boolean impressionTracked;
    public long lastAccessTime;
    public long lastUsedTime;

    /**
     * One network request of the waterfall. getDelay is when it starts and waitDelay how long it
     * holds back the items below it, both in ms from the start of the load.
     */
    public static final class PolicyItem {
        public int source;
        public String placementId;
        /**
         * Example: getDelay 0 with waitDelay 3000 starts the request at once and holds the items
         * below it back until 3000 ms.
         */
        public long getDelay;
        public long waitDelay;
        public int minWidth;
        public int maxWidth;
        public int minHeight;
        public int maxHeight;
        public boolean cacheable;
        /** The app identity a Facebook request presents (source 3). */
        public String packageName;
        public String versionName;
        public String appLabel;
        public int versionCode;
        public String keyHash;
        /** Written by WaterfallLoader: how many items the placement has and this one's place. */
        public int count;
        public int index;
    }
}
