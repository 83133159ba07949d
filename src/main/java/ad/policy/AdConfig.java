package ad.policy;

import java.util.List;

/**
 * The whole ad policy as its JSON holds it: its version, the AdMob application id (policyTag),
 * the show rules shared by all placements, the cache lifetimes and the placements.
 */
public final class AdConfig {
    /**
     * getVersion reports 0 when no policy is stored; the value is passed to each WaterfallLoader.
     */
    public int version;
    public String policyTag;
    /** Least gap in ms between shows on different placements that use the global limits. */
    public long adsInterval;
    /** Most shows a day over those placements; 0 or less is no cap. */
    public int maxShowDaily;
    public Limits limits;
    /**
     * getPlacement takes the first entry whose pageId matches.
     */
    public List<AdPlacement> placements;

    /**
     * Cache lifetimes in minutes, one per ad source (see WaterfallLoader.policyTtlHelper).
     */
    public static final class Limits {
        public int dailyLimit;
        public int hourlyLimit;
        public int minInterval;
        public int maxPerUser;
        public int weekLimit;
        public int monthLimit;
        public int reserved;
        public int maxTotal;
    }
}
