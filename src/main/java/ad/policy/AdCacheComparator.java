package ad.policy;

import java.util.Comparator;

final class AdCacheComparator implements Comparator {
    final AdCache adCache;

    AdCacheComparator(AdCache adCache) {
        this.adCache = adCache;
    }

    /**
     * Orders by ascending priority, lowest first.
     */
    @Override
    public final int compare(Object obj, Object obj2) {
        return ((AdInstance) obj).priority - ((AdInstance) obj2).priority;
    }
}
