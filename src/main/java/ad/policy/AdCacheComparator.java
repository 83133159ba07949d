/*
 * Orders cached ads by ascending priority value, used by AdCache.addAd.
 */
package ad.policy;

import java.util.Comparator;

final class AdCacheComparator implements Comparator {
    final AdCache adCache;

    AdCacheComparator(AdCache adCache) {
        this.adCache = adCache;
    }

    @Override
    public final int compare(Object first, Object second) {
        // A negative result puts first before second, so priority 1 sorts ahead of priority 5.
        return ((AdInstance) first).priority - ((AdInstance) second).priority;
    }
}
