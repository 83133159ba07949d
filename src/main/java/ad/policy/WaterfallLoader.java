/*
 * Runs one ad placement's waterfall and blocks the caller until it settles. loadAds validates the
 * request and policy, and createRequests turns each policy item into an AdRequestTask with a
 * source-specific loader and extras. scheduleRequests posts each task on the shared loader thread
 * after its getDelay, and a RequestWaiter releases a latch once enough ads fill. collectResults
 * then takes the responses in priority order; each failure path reports its AdException and
 * rethrows it.
 */
package ad.policy;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taltevel.ads.AdException;
import com.taltevel.ads.track.business.AdRecord;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.json.JSONArray;

public final class WaterfallLoader {

    /**
     * All tasks and the waiter run on this single loader thread, one at a time. loadAds must
     * therefore be called from another thread, or its await would hold them back until the
     * timeout.
     */
    Handler handler = new Handler(AdLoaderThread.getInstance().getLooper());

    //广告配置
    private AdPlacement policy;
    private Context context;
    private int policyId;

    public WaterfallLoader(Context context, int policyId, AdPlacement policy) {
        this.policy = policy;
        this.context = context;
        this.policyId = policyId;
    }

    /**
     * Returns up to expectedCount ads or throws. The width and height are clamped for each item
     * but only reach the extras of source 10.
     */
    public List<AdInstance> loadAds(int expectedCount, int expectedWidth, int expectedHeight) {
        List<AdException> loadExceptions = new ArrayList<>();
        long loadStartTime = SystemClock.elapsedRealtime();
        FileLogger.logDebug("ad_sdk", "loadAds.pageId:" + (policy != null ? policy.pageId : 0) + " expectedWidth:" + expectedWidth + " expectedHeight:" + expectedHeight + " expectedCount:" + expectedCount);
        try {
            // The checks run in a fixed order, so a zero count with no network reports the count
            // error (30000), not the network one (10000).
            if (expectedCount <= 0) {
                FileLogger.logDebug("ad_sdk", "expectedCount is 0.");
                throw new AdException("expectedCount is 0.", 30000);
            }
            if (!AppUtils.isNetworkAvailable(context)) {

                FileLogger.logDebug("ad_sdk", "ERROR_CODE_NETWORK_MESSAGE");
                throw new AdException("network err", 10000);
            }
            if (policy == null) {
                FileLogger.logDebug("ad_sdk", "ERROR_CODE_POLICY_NULL_MESSAGE");
                throw new AdException("placement policy null", 20000);
            }
            if (!policy.enabled) {

                FileLogger.logDebug("ad_sdk", "ERROR_CODE_POLICY_DISABLE_MESSAGE");
                throw new AdException("placement policy disable", 20000);
            }

            List<AdPlacement.PolicyItem> policyItems = policy.items;
            if (policyItems == null || policyItems.isEmpty()) {

                FileLogger.logDebug("ad_sdk", "ERROR_CODE_POLICY_NULL_MESSAGE");
                throw new AdException("placement policy null", 20000);
            }

            // The waiter's list is filled before any task is posted, so the first completion
            // already sees every task.
            RequestWaiter waiter = new RequestWaiter(handler, loadStartTime, expectedCount);
            List<AdRequestTask> requests = createRequests(policyItems, expectedWidth, expectedHeight, waiter);
            waiter.requests.addAll(requests);
            scheduleRequests(requests);

            try {
                // Waits at most 20 s and ignores the boolean result, so after a timeout collection
                // goes on with whatever responses have arrived. The first check runs only after
                // some task completes.
                waiter.latch.await(20000L, TimeUnit.MILLISECONDS);
            } catch (InterruptedException e) {
                e.printStackTrace();
                // Restores the interrupt flag and still collects results.
                Thread.currentThread().interrupt();
            }

            return collectResults(requests, expectedCount, loadExceptions, loadStartTime);
        } catch (AdException le) {
            FileLogger.logDebug("ad_sdk", le.getMessage());
            // Network and policy errors (10000 and 20000) skip the extra event; other codes, such
            // as 30000 for a bad count, also send one.
            if (le.errorCode != 20000 && le.errorCode != 10000) {
                unknowEvent(policy != null ? policy.pageId : 0, SystemClock.elapsedRealtime() - loadStartTime, le.getMessage());
            }
            // The triggering exception is added after any per-task exceptions that collectResults
            // gathered, and the same exception is rethrown after reporting.
            loadExceptions.add(le);
            logLoadExceptions(loadExceptions, loadStartTime);
            throw le;
        }
    }

    /**
     * Walks the tasks in creation order, which is priority order. For example, expectedCount 2
     * with fills at positions 0, 2 and 3 takes 0 and 2 and drops 3. Exceptions are gathered from
     * every task whose response was not taken.
     */
    private List<AdInstance> collectResults(List<AdRequestTask> requests, int expectedCount, List<AdException> loadExceptions, long loadStartTime) {
        boolean loadFromCache = true;
        List<AdInstance> results = new ArrayList<>();
        for (AdRequestTask req : requests) {
            if (results.size() < expectedCount && req.response != null) {
                // True only if every taken ad came from the cache; the empty case throws before
                // the flag is used.
                loadFromCache &= req.loadedFromCache;
                // Each taken ad is copied with the policy's usage state attached.
                AdInstance instance = new AdInstance.AdBuilder(req.response)
                        .setInstalled(policy.installed)
                        .setCached(policy.cached)
                        .setImpressionTracked(policy.impressionTracked)
                        .setLastAccessTime(policy.lastAccessTime)
                        .setLastUsedTime(policy.lastUsedTime)
                        .build();
                results.add(instance);
            } else if (req.exception != null) {
                loadExceptions.add(req.exception);
            }
        }

        if (results.size() <= 0) {
            // Thrown inside the try in loadAds, so it gets the same reporting and rethrow as the
            // validation errors.
            throw new AdException("no fill");
        }
        logLoadResult(results, loadStartTime, policyId, policy.pageId, loadFromCache);
        return results;
    }

    private void scheduleRequests(List<AdRequestTask> requests) {
        for (AdRequestTask task : requests) {
            // A task with getDelay 0 is queued at once; RequestWaiter may start a delayed task
            // early.
            handler.postDelayed(task, task.getDelay);
        }
    }

    private List<AdRequestTask> createRequests(List<AdPlacement.PolicyItem> policyItems, int expectedWidth, int expectedHeight, AdRequestTask.AdRequestCallback adRequestCallback) {
        List<AdRequestTask> requests = new ArrayList<>();
        for (int i = 0; i < policyItems.size(); i++) {
            AdPlacement.PolicyItem item = policyItems.get(i);
            // Writes count and position back into the shared policy items. index stays the item's
            // position even when earlier items are skipped, so priorities can have gaps.
            item.count = policyItems.size();
            item.index = i;

            AdRequestTask task = null;

            Bundle extras = new Bundle();
            final AdRequestTask.AdRequestBuilder builder = new AdRequestTask.AdRequestBuilder(context, policy.pageId,
                    item.source, item.getDelay, item.waitDelay,
                    policyTtlHelper(item.source));
            builder.request.index = item.index;
            // Computed for every item but used only by source 10.
            int wantWidth = clampSize(expectedWidth, item.minWidth, item.maxWidth);
            int wantHeight = clampSize(expectedHeight, item.minHeight, item.maxHeight);

            switch (item.source) {
                case 3: {
                    extras.putString(FacebookNativeLoader.placementIdKey, item.placementId);
                    if (!TextUtils.isEmpty(item.packageName) && !TextUtils.isEmpty(item.versionName) && !TextUtils.isEmpty(item.appLabel)) {
                        // If package info for source 3 cannot be set up, the item is skipped and
                        // gets no task.
                        if (!AppPackageInfo.setupPackageInfo(item.packageName, item.versionName, item.appLabel, item.versionCode, item.keyHash)) {
                            continue;
                        }
                    }
                    builder.setAdapter(new FacebookNativeLoader(item.cacheable));
                    break;
                }

                case 4: {
                    extras.putString(AdMobInitializer.unitKey, item.placementId);
                    AdNetworkLoader adapter = new AdMobNativeLoader(context, AdPolicyManager.getInstance(context).getPolicyTag(), item.cacheable);
                    builder.setAdapter(adapter);
                    break;
                }

                case 7: {
                    builder.setAdapter(new VirgoNativeLoader());
                    break;
                }

                case 12: {
                    extras.putString(AdMobInitializer.unitKey, item.placementId);
                    AdNetworkLoader adapter = new AdMobBannerLoader(context, AdPolicyManager.getInstance(context).getPolicyTag());
                    builder.setAdapter(adapter);
                    break;
                }

                case 11: {
                    extras.putString(AdMobInitializer.unitKey, item.placementId);
                    AdNetworkLoader adapter = new AdMobInterstitialLoader(context, AdPolicyManager.getInstance(context).getPolicyTag());
                    builder.setAdapter(adapter);
                    break;
                }


                case 10: {
                    extras.putString(AdMobInitializer.unitKey, item.placementId);
                    extras.putInt(AdMobInitializer.widthKey, wantWidth);
                    extras.putInt(AdMobInitializer.heightKey, wantHeight);
                    AdNetworkLoader adapter = new AdMobExpressLoader(context, AdPolicyManager.getInstance(context).getPolicyTag());
                    builder.setAdapter(adapter);
                    break;
                }

                default: {
                    // An unregistered source is skipped. A registered source with no loader still
                    // gets a task without an adapter, which fails with "null adapter" when run.
                    AdRequestSource source = AdCacheManager.instance.getSource(item.source);
                    if (source != null) {
                        AdNetworkLoader adapter = source.getLoader();
                        if(adapter == null) {
                            break;
                        }
                        builder.setAdapter(adapter);
                        Bundle srcExtra = source.getExtras();
                        if (srcExtra != null) {
                            extras.putAll(srcExtra);
                        }
                    } else {
                        continue;
                    }
                    break;
                }
            }

            // Every task is cache-enabled whatever item.cacheable says; that flag reaches only the
            // Facebook and AdMob native loaders.
            builder.request.cacheable = true;
            builder.request.placementId = item.placementId;
            // Source extras are merged into the task's own Bundle, which run passes to the
            // adapter.
            builder.request.extras.putAll(extras);
            builder.request.callback = adRequestCallback;
            task = builder.request;

            if (task != null) {
                requests.add(task);
            }
        }
        return requests;
    }

    private void logLoadExceptions(List<AdException> loadExceptions, long loadStartTime) {
        JSONArray exceptions = new JSONArray();
        for (AdException exception : loadExceptions) {
            if (exception != null) {                                //这里存的是String
                exceptions.put(exception.getMessage());
            }
            // The length is checked after adding, so up to four messages are sent: the fourth
            // brings the length to 4 and stops the loop.
            if (exceptions.length() > 3) {
                break;
            }
        }

        long loadTime = SystemClock.elapsedRealtime() - loadStartTime;
        FileLogger.logDebug("ad_sdk", "logLoadExceptions. loadTime:" + loadTime);
        AdReports.reportAdLoadFailureSet(policyId, policy != null ? policy.pageId : 0, exceptions.toString(), loadTime);                    //上报loadFailure事件
    }

    /**
     * For example, with bounds 50 to 300, a request of 0 becomes 50 and 400 becomes 300.
     */
    private static int clampSize(int requested, int lowerBound, int upperBound) {
        if (requested < lowerBound) {
            return lowerBound;
        }
        if (requested > upperBound) {
            return upperBound;
        }
        return requested;
    }

    /**
     * Sends an event of type "9" whose policyId is the manager's current version, not this
     * loader's policyId.
     */
    private void unknowEvent(int pageId, long loadTime, String exception) {
        AdRecord record = new AdRecord();
        record.eventType = "9";
        record.pageId = String.valueOf(pageId);
        record.setTimeCost(String.valueOf(loadTime));
        record.setErrMsg(exception);
        record.policyId = String.valueOf(AdPolicyManager.getInstance(SdkInitializer.getContext()).getVersion());
        AdEventSender.sendEvent(record.getCategory(), record.toHashMap());
        FileLogger.logDebug("bs_track", record.getCategory() + ": " + record.toString());
    }

    /**
     * loadTime runs to the end of collection, so it includes the wait on the latch.
     */
    private void logLoadResult(List<AdInstance> results, long loadStartTime, int policyId, int pageId, boolean cached) {
        long loadTime = SystemClock.elapsedRealtime() - loadStartTime;
        FileLogger.logDebug("ad_sdk", "logLoadResult. pageId" + policy.pageId + " loadTime:" + loadTime + " count:" + results.size() + " loadFromCache:" + cached);
        AdReports.reportAdLoad(results, policyId, pageId, loadTime, cached);
    }

    /**
     * Gives the ad lifetime in minutes for a source, read from one limits field per source. For
     * example, with no config source 4 gets hourlyLimit 240 and source 10 gets minInterval 60.
     * Sources without a case get 0, so their built ads get an expiry of 0 ms.
     */
    private int policyTtlHelper(int source) {
        AdConfig config = AdPolicyManager.getInstance(context).getPolicy();
        AdConfig.Limits limits = null;
        if (config == null || (limits = config.limits) == null) {
            limits = new AdConfig.Limits();
            limits.dailyLimit = 240;
            limits.hourlyLimit = 240;
            limits.minInterval = 60;
            limits.maxPerUser = 60;
            limits.weekLimit = 60;
            limits.monthLimit = 60;
            limits.reserved = 60;
        }
        int minutes = 0;
        switch (source) {
            case 3: {
                minutes = limits.dailyLimit;
                break;
            }
            case 4: {
                minutes = limits.hourlyLimit;
                break;
            }
            case 7: {
                minutes = limits.weekLimit;
                break;
            }
            case 8: {
                minutes = limits.monthLimit;
                break;
            }
            case 9: {
                minutes = limits.maxTotal;
                break;
            }
            case 10: {
                minutes = limits.minInterval;
                break;
            }
            case 11: {
                minutes = limits.maxPerUser;
                break;
            }
            case 12: {
                minutes = limits.reserved;
                break;
            }
        }
        return minutes;
    }


}
