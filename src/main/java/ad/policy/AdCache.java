/*
 * Keeps loaded ads in memory, grouped by integer ad position, for reuse until they expire. Each
 * position maps to a list held in ascending priority order by AdCacheComparator. Every public
 * method locks the single shared instance. Reads purge expired entries as they walk a list: each
 * expired ad is reported, unlinked and handed to AdInstance.scheduleDestroy. Impressions and
 * clicks in AdInstance call removeAd, so an ad that has been shown or clicked is not handed out
 * again.
 */
package ad.policy;

import android.text.TextUtils;

import com.taltevel.ads.track.business.AfRecord;
import com.taltevel.ads.track.business.AmRecord;
import com.taltevel.ads.track.business.FbRecord;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Iterator;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

public class AdCache {
    private static volatile AdCache instance;
    /**
     * Position to ad list, kept in insertion order of positions. The lists are mutated in place,
     * so every access goes through a synchronized block on this instance.
     */
    Map<Integer, List<AdInstance>> cache = new LinkedHashMap<Integer, List<AdInstance>>() {
        @Override
        protected boolean removeEldestEntry(Map.Entry<Integer, List<AdInstance>> eldest) {
            // The default implementation returns false, so putting a new position never evicts an
            // older one.
            return super.removeEldestEntry(eldest);
        }
    };

    private AdCache() {
    }

    public static AdCache getInstance() {
        // Double-checked locking. The field is volatile, so a thread that skips the lock still
        // sees a fully constructed instance.
        if (instance == null) {
            synchronized (AdCache.class) {
                if (instance == null) {
                    instance = new AdCache();
                }
            }
        }
        return instance;
    }

    /**
     * Adds the ad to its position's list, which stays in priority order (AdCacheComparator).
     */
    public final void addAd(int position, AdInstance adInstance) {
        synchronized (this) {
            // A position's list is created on first add. removeAd can leave it empty, but it stays
            // in the map.
            List<AdInstance> list = cache.get(position);
            if (list == null) {
                list = new ArrayList<>();
                cache.put(position, list);
            }
            list.add(adInstance);
            // The sort runs after every add and is stable. Adding priorities 2, then 1, then 2
            // gives [1, 2(first), 2(second)], so lower priority values come first and ties keep
            // their arrival order.
            Collections.sort(list, new AdCacheComparator(this));
        }
    }

    public final void removeAd(AdInstance adInstance) {
        synchronized (this) {
            // The list is found through the ad's own adPosition. An ad whose adPosition was
            // changed after caching is looked up under the wrong key and is not removed.
            if (cache.containsKey(adInstance.adPosition)) {
                List<AdInstance> list = cache.get(adInstance.adPosition);
                if (list != null) {
                    FileLogger.logDebug("ad_sdk", "remove ad from Cache:" + adInstance.adPosition + " " + adInstance.placementId + " " + adInstance.source);
                    // AdInstance does not override equals, so this removes the exact object. A
                    // missing ad is a silent no-op.
                    list.remove(adInstance);
                }
            }
        }
    }

    public final AdInstance getCachedAd(int position, String placementId, int source) {
        synchronized (this) {
            // Walks the position's list in priority order and returns the first live ad whose
            // source and placementId both match. Expired ads met before the match are purged; ads
            // after it are left untouched. Returns null when the position is unknown or nothing
            // matches.
            List<AdInstance> list = cache.get(position);
            if (list != null) {
                Iterator<AdInstance> it = list.iterator();
                while (it.hasNext()) {
                    AdInstance cachedAd = pollExpired(it);
                    if (cachedAd != null) {
                        // TextUtils.equals treats two nulls as equal, so a null placementId
                        // matches an ad whose placementId is null.
                        if (cachedAd.source == source && TextUtils.equals(placementId, cachedAd.placementId)) {
                            FileLogger.logDebug("ad_sdk", "get ad from Cache:" + cachedAd.adPosition + " " + cachedAd.placementId + " " + cachedAd.source);
                            return cachedAd;
                        }
                    }
                }
            }
        }
        return null;
    }

    public final List<AdInstance> listAds(int position) {
        synchronized (this) {
            // Purges every expired ad at the position, then returns the survivors in priority
            // order.
            List<AdInstance> list = cache.get(position);
            // A fresh list is returned, so callers can iterate or modify it outside the lock
            // without touching the cache's own list.
            List<AdInstance> adList = new ArrayList<>();
            if (list != null) {
                Iterator<AdInstance> it = list.iterator();
                while (it.hasNext()) {
                    pollExpired(it);
                }
                adList.addAll(list);
            }
            return adList;
        }
    }

    // 取出下一个广告，已过期的从缓存移除并返回 null
    private static AdInstance pollExpired(Iterator<AdInstance> it) {
        // Called only while holding the cache lock. Removal goes through the iterator so the
        // caller's loop does not throw ConcurrentModificationException.
        AdInstance cachedAd = it.next();
        if (cachedAd.isExpired()) {
            if (cachedAd != null) {
                // Expiry is reported per ad network group. Source 3 sends an FbRecord, sources 4,
                // 10, 11 and 12 send an AmRecord, and source 7 sends an AfRecord. Any other source
                // is removed without a report.
                if (cachedAd.source == 3) {
                    FbRecord adFbRecord = FbRecord.buildAdExpiredFbRecord(cachedAd);
                    AdEventSender.sendEvent(adFbRecord.getCategory(), adFbRecord.toHashMap());
                    FileLogger.logDebug("bs_track", "expiredNature, " + adFbRecord.getCategory() + ": " + adFbRecord.toString());
                } else if (cachedAd.source == 4 || cachedAd.source == 11 || cachedAd.source == 10 || cachedAd.source == 12) {
                    AmRecord amRecord = AmRecord.buildAdExpiredAmRecord(cachedAd);
                    AdEventSender.sendEvent(amRecord.getCategory(), amRecord.toHashMap());
                    FileLogger.logDebug("bs_track", "expiredNature, " + amRecord.getCategory() + ": " + amRecord.toString());
                } else if (cachedAd.source == 7) {
                    AfRecord afRecord = AfRecord.buildAdExpiredAfRecord(cachedAd);
                    AdEventSender.sendEvent(afRecord.getCategory(), afRecord.toHashMap());
                    FileLogger.logDebug("bs_track", "expiredNature, " + afRecord.getCategory() + ": " + afRecord.toString());
                }
            }
            it.remove();
            // Only asks for destruction; AdInstance's task frees the native object on the main
            // thread because the ad is now expired.
            cachedAd.scheduleDestroy();
            cachedAd = null;
        }
        return cachedAd;
    }
}
