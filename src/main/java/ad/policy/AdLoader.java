/*
 * Loads ads for one placement id on a worker thread and reports them on the main thread.
 * requestAds submits a task to the worker pool. Inside it, RequestThrottle serializes requests per
 * pageId; a request that waited behind another first tries AdCache, and otherwise gets the
 * placement from AdPolicyManager and the ads from WaterfallLoader. Results and errors reach the
 * listener by posting AdResultNotifier or AdErrorNotifier to the handler. canShow separately
 * decides, from placement settings and counters stored in the "interval" preferences, whether an
 * ad may be shown now.
 */
package ad.policy;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Handler;

import com.taltevel.ads.AdException;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;

/**
 * Class used to load {AdInstance}
 */
public final class AdLoader {
    /**
     * context, pageId and handler are set only by Builder, so an AdLoader is usable only when
     * obtained through it.
     */
    Context context;
    int pageId;
    Handler handler;
    /**
     * The notifiers read this field when they run, not when they are posted, so clearing it also
     * silences callbacks that are already queued.
     */
    AdLoadListener listener;
    /**
     * Passed unchanged to WaterfallLoader.loadAds, so each request asks for one ad with an expected
     * width and height of -1.
     */
    private int expectedCount = 1;
    private int expectedWidth = -1;
    private int expectedHeight = -1;
    /**
     * When non-null, applyClickListener sets this as the clickListener of every returned ad.
     * release() clears it.
     */
    private AdClickListener clickListener;
    /**
     * The Builder used to create AdLoader instances.
     */
    public static final class Builder {
        /**
         * Each Builder creates exactly one AdLoader up front, and setListener mutates that same
         * instance. Callers take the result from this field.
         */
        public final AdLoader loader = new AdLoader();

        public Builder(Context context, int pageId) {
            loader.context = context;
            loader.pageId = pageId;
            // Binding the handler to the main looper makes every posted notifier, and so every
            // listener callback, run on the UI thread.
            loader.handler = new Handler(context.getMainLooper());
        }

        public final Builder setListener(AdLoadListener listener) {
            loader.listener = listener;
            return this;
        }
    }

    private AdLoader() {
    }

    /**
     * The Future yields the cached list, the freshly loaded list, or an empty list after an
     * AdException, in which case the listener gets onAdsFailed instead. releaseRequest sits in
     * finally, so the per-page lock is freed on every exit, including the early cached return.
     */
    public final Future<List<AdInstance>> requestAds() {
        return TaskExecutors.getWorkerPool().submit(new Callable<List<AdInstance>>() {
            @Override
            public List<AdInstance> call() {
                List<AdInstance> adList = new ArrayList<>();
                List<AdInstance> loaded;
                try {
                    FileLogger.logDebug("ad_sdk", "request ad pageId ============ :" + pageId);
                    // A true result means another request for this pageId finished while this one
                    // was blocked, so its cached ads are offered first. If the cache is null or
                    // empty, the full load below still runs.
                    if (RequestThrottle.tryAcquire(pageId)) {
                        FileLogger.logDebug("ad_sdk", pageId + "request frequently ");
                        loaded = loadCachedAds();
                        if (loaded != null && loaded.size() > 0) {
                            FileLogger.logDebug("ad_sdk", pageId + "request frequently .first request has ad return immediately");
                            // loadCachedAds has already applied the click listener, so the cached
                            // list is passed on untouched.
                            handler.post(new AdResultNotifier(AdLoader.this, loaded));
                            return loaded;
                        }
                    }
                    AdPolicyManager policyManager = AdPolicyManager.getInstance(context);
                    policyManager.getPolicy();
                    AdPlacement placement = policyManager.getPlacement(pageId);
                    loaded = new WaterfallLoader(context, policyManager.getVersion(), placement).loadAds(expectedCount, expectedWidth, expectedHeight);
                    // adList is a separate list but holds the same AdInstance objects as loaded.
                    // The click listener set through adList is therefore also present on the ads
                    // the Future returns.
                    adList.addAll(loaded);
                    applyClickListener(adList);
                    handler.post(new AdResultNotifier(AdLoader.this, adList));
                } catch (AdException e) {
                    // adList is still empty here because the exception came before addAll, so the
                    // Future's value is an empty list.
                    handler.post(new AdErrorNotifier(AdLoader.this, e));
                    return adList;
                } finally {
                    RequestThrottle.releaseRequest(pageId);
                }
                return loaded;
            }
        });

    }

    /**
     * Returns what AdCache holds for this pageId, with the click listener applied in place. Callers
     * check the result for null and empty.
     */
    public final List<AdInstance> loadCachedAds() {
        List<AdInstance> list = AdCache.getInstance().listAds(pageId);
        applyClickListener(list);
        return list;
    }

    /**
     * The checks run in a fixed order: global gap, daily cap, per-page gap, new-user protection,
     * then show-count interval. Each later check is guarded by can, so the first failing check
     * sets the logged reason. All times are compared in milliseconds. Math.abs makes a stored time
     * in the future count as too recent as well.
     */
    public final boolean canShow() {

        boolean can = true;
        String reason = "";
        AdPolicyManager policyManager = AdPolicyManager.getInstance(context);
        AdPlacement placement = policyManager.getPlacement(pageId);
        // A missing or disabled placement returns before any preference is read or reset.
        if (placement == null || !placement.enabled) {
            can = false;
            FileLogger.logDebug("ad_sdk", "canShow : " + can + " reason : isEnable is false");
            return can;
        }
        AdShowRules adShowRules = AdShowRules.getInstance(context);
        // Keys read from this file: "lp" (last shown page id), "st" (last show time), "std" (start
        // of the daily window), "scd" (shows in that window), the pageId as a string (that page's
        // last show time), and getShowCountKey(pageId). Only std and scd are written here.
        SharedPreferences preferences = PreferencesCache.getInstance().getPreferences(adShowRules.context, "interval");
        // Limits shared by all placements: minimum gap since the last shown ad and a daily show cap
        if (adShowRules.usesGlobalLimits(pageId)) {
            int lastPageId = preferences.getInt("lp", -1);
            long lastShowTime = preferences.getLong("st", 0L);
            // The gap applies only when a different page showed last. For example, if page 3
            // showed 10000 ms ago, page 5 with AdsInterval 30000 is refused, while page 3 itself
            // skips this check.
            if (lastPageId != pageId && Math.abs(System.currentTimeMillis() - lastShowTime) <= adShowRules.getAdsInterval()) {
                can = false;
            }
            if (!can) {
                reason = "\u8ddd\u79bb\u5176\u4ed6\u5e7f\u544a\u4f4d\u5c55\u793a\u65f6\u95f4\u8fc7\u77ed. \u8ddd\u79bb\u4e0a\u4e00\u6b21\u5c55\u793a\u65f6\u95f4 \uff1a "
                        + (System.currentTimeMillis() - lastShowTime) + ". AdsInterval : " + adShowRules.getAdsInterval();
            }
            if (can && adShowRules.getMaxShowDaily() > 0) {
                SharedPreferences.Editor editor = preferences.edit();
                long dayStart = preferences.getLong("std", 0L);
                // The window is a rolling 24 hours that starts at the first check after expiry,
                // not a calendar day. apply() updates the in-memory preferences at once, so the
                // getInt below already reads 0.
                if (System.currentTimeMillis() - dayStart > TimeUnit.HOURS.toMillis(24L)) {
                    editor.putLong("std", System.currentTimeMillis());
                    editor.putInt("scd", 0);
                    editor.apply();
                }
                int showCountDaily = preferences.getInt("scd", 0);
                // For example, with a maximum of 5, a stored count of 5 refuses the ad until the
                // window resets and the count returns to 0.
                can = showCountDaily < adShowRules.getMaxShowDaily();
                if (!can) {
                    reason = "\u8fbe\u5230\u4e00\u5929\u6700\u5927\u5c55\u793a\u6b21\u6570. showCountDaily : " + showCountDaily
                            + ". AdsMaxShowDaily : " + adShowRules.getMaxShowDaily();
                }
            }
        }
        if (can) {
            // The per-page timestamp key is just the decimal pageId, so page 12 reads the key
            // "12".
            long lastPageShowTime = preferences.getLong(String.valueOf(pageId), 0L);
            if (Math.abs(System.currentTimeMillis() - lastPageShowTime) <= adShowRules.getPageInterval(pageId)) {
                can = false;
                reason = "\u6ca1\u6709\u8fbe\u5230\u5f53\u524d\u5e7f\u544a\u4f4d\u7684\u5c55\u793a\u65f6\u95f4. \u8ddd\u79bb\u4e0a\u4e00\u6b21\u5c55\u793a\u65f6\u95f4 \uff1a "
                        + (System.currentTimeMillis() - lastPageShowTime) + ". interval : " + adShowRules.getPageInterval(pageId);
            }
        }
        if (can) {
            // An ad is refused while the time since AppUtils' recorded install time is within the
            // page's new-user protection period.
            if (Math.abs(System.currentTimeMillis() - AppUtils.getInstallTime(adShowRules.context)) <= adShowRules.getNewUserProtectTime(pageId)) {
                can = false;
                reason = "\u65b0\u7528\u6237\u4fdd\u62a4 . \u5f53\u524d\u65f6\u95f4\u8ddd\u79bb\u5b89\u88c5\u65f6\u95f4\u4e3a \uff1a "
                        + (System.currentTimeMillis() - AppUtils.getInstallTime(adShowRules.context))
                        + ". \u65b0\u7528\u6237\u4fdd\u62a4\u65f6\u95f4 \uff1a " + adShowRules.getNewUserProtectTime(pageId);
            }
        }
        if (can && adShowRules.getCountInterval(pageId) > 0) {
            // The ad is allowed only when the stored count is a multiple of the interval. With an
            // interval of 3, counts 0, 3 and 6 pass, and 1, 2, 4 and 5 fail.
            if (preferences.getInt(AdShowRules.getShowCountKey(pageId), 0) % adShowRules.getCountInterval(pageId) != 0) {
                can = false;
                reason = "\u6ca1\u6709\u8fbe\u5230\u5f53\u524d\u5e7f\u544a\u4f4d\u5c55\u793a\u6b21\u6570CountInterval. \u5f53\u524d\u6b21\u6570 \uff1a "
                        + preferences.getInt(AdShowRules.getShowCountKey(pageId), 0) + " \u5c55\u793a\u6b21\u6570\u4e3a : " + adShowRules.getCountInterval(pageId);
            }
        }
        FileLogger.logDebug("ad_sdk", "pageId : " + pageId + ". canShow : " + can);
        // The reason is only logged and never returned, so callers see just the boolean.
        if (!can)
            FileLogger.logDebug("ad_sdk", "pageId : " + pageId + ". canShow : " + can + ". reason : " + reason);
        return can;
    }

    /**
     * Requests already in flight keep running, but their queued notifiers find a null listener and
     * do nothing. Ads loaded afterwards no longer get a click listener.
     */
    public final void release() {
        listener = null;
        clickListener = null;
    }

    /**
     * Mutates the ads in place. Does nothing when no click listener is set or the list is null or
     * empty.
     */
    private void applyClickListener(List<AdInstance> list) {
        if (clickListener != null && list != null && !list.isEmpty()) {
            for (int i = 0; i < list.size(); i++) {
                // Runs once per ad, but only when a click listener is set.
                FileLogger.logDebug("ad_sdk", "index :  " + i + " Priority : " + list.get(i).priority + " adSource " + list.get(i).source);
                list.get(i).clickListener = clickListener;
            }
        }
    }
}
