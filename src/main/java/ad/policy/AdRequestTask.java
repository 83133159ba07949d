/*
 * Wraps one ad-network load for a single waterfall slot. run first tries the shared ad cache, then
 * hands the extras and two listeners to the adapter. On success the ad is rebuilt with expiry,
 * slot and timing data and may be cached; on failure the exception is stored and failure reports
 * are sent. Either way the waiting RequestWaiter is woken through callback, and later impression
 * and click events are routed onto the built response.
 */
package ad.policy;

import android.content.Context;
import android.os.Bundle;
import android.os.SystemClock;
import android.text.TextUtils;

import com.taltevel.ads.AdException;
import com.taltevel.ads.track.business.AfRecord;
import com.taltevel.ads.track.business.AmRecord;
import com.taltevel.ads.track.business.FbRecord;

import java.util.concurrent.TimeUnit;

/**
 * One network request for one policy item, run on the loader handler. The outcome is left in
 * response or exception for RequestWaiter and WaterfallLoader to read, and callback is told when either
 * is set unless the task was cancelled.
 */
final class AdRequestTask implements Runnable {
    private Context context;
    int pageId;
    int source;
    String placementId;
    int index;
    AdInstance response;
    AdException exception;
    AdNetworkLoader adapter;
    boolean cacheable;
    /**
     * getDelay is how long after the load begins this task is first posted. waitDelay is the point
     * on the same clock until which lower-priority tasks are held back while this one is pending;
     * RequestWaiter uses the difference of the two.
     */
    long waitDelay;
    long getDelay;
    /**
     * Lifetime in minutes, converted into the built ad's expiry through TimeUnit.MINUTES.
     */
    long ttl;

    Bundle extras = new Bundle();

    /**
     * Set when run begins. RequestWaiter measures the wait window from it, and the success and
     * failure reports measure load time from it.
     */
    long startTime;

    /**
     * Set by RequestWaiter once the load is settled; a cancelled task still records its result but
     * no longer calls back.
     */
    boolean cancelled = false;
    boolean started = false;
    boolean loadedFromCache;

    /**
     * Must be set before the task runs, because both completion paths call it; createRequests
     * supplies the RequestWaiter.
     */
    AdRequestCallback callback;

    AdNetworkLoader.LoadCallback<AdInstance> listener = new AdNetworkLoader.LoadCallback<AdInstance>() {
        @Override
        public void onAdLoaded(AdInstance ad) {
            FileLogger.logDebug("ad_sdk", "request onResponse. source:" + source + " pageId:" + pageId + " ad:" + (TextUtils.isEmpty(ad.adTitle) ? "null" : ad.adTitle));
            long loadTime = SystemClock.elapsedRealtime() - startTime;
            // For example, a ttl of 60 gives an expiry of 3,600,000 ms. The response is assigned
            // before notifyCallback checks cancelled, so a late success still leaves its ad on the
            // task.
            response = new AdInstance.AdBuilder(ad)
                    .setExpireMillis(TimeUnit.MINUTES.toMillis(ttl))
                    .setAdPosition(pageId)
                    .setPlacementId(placementId)
                    .setPriority(index)
                    .setSource(source)
                    .setLoadTime(loadTime)
                    .build();

            // This also happens for a cancelled task, so a later cacheable task for the same slot
            // may find the ad in run.
            if (cacheable) {
                FileLogger.logInfo("ad_sdk", "Cache Ad. source:" + source + " pageId:" + pageId + " placementId:" + placementId);
                AdCache.getInstance().addAd(pageId, response);
            }

            //统计加载成功事件
            AdReports.reportAdLoadSuccess(response, loadTime);

            notifyCallback();
        }

        @Override
        public void onAdFailed(AdException exception) {
            FileLogger.logDebug("ad_sdk", "request onError. source:" + source + " pageId:" + pageId + " exception:" + exception.getMessage());
            AdRequestTask.this.exception = exception;

            //统计加载失败事件
            AdReports.reportAdLoadFailure(source, exception.errorCode, exception.getMessage(), pageId, SystemClock.elapsedRealtime() - startTime, placementId);
            reportSourceFailure(pageId, source, placementId, exception.errorCode, SystemClock.elapsedRealtime() - startTime);
            if (!cancelled) {
                callback.onComplete();
            }
        }
    };

    AdNetworkLoader.LifecycleCallback<AdInstance> lifecycleListener = new AdNetworkLoader.LifecycleCallback<AdInstance>() {

        @Override
        public void onAdShown() {
            // Events that arrive before a response is built, or after a failure, are dropped.
            if (response != null) {
                response.recordImpression();
            }
        }

        @Override
        public void onAdClicked() {
            if (response != null) {
                response.recordClick();
            }
        }
    };

    private AdRequestTask(Context context, int pageId, int source, long getDelay, long waitDelay, long ttl) {
        FileLogger.logDebug("ad_sdk", "adRequest. source:" + source + " pageId:" + pageId + " getDelay:" + getDelay + " waitDelay:" + waitDelay + " ttl:" + ttl);
        this.pageId = pageId;
        this.context = context;
        this.waitDelay = waitDelay;
        this.getDelay = getDelay;
        this.source = source;
        this.ttl = ttl;
    }

    static final class AdRequestBuilder {
        AdRequestTask request;

        AdRequestBuilder(Context context, int pageId, int source, long getDelay, long waitDelay, long ttl) {
            request = new AdRequestTask(context, pageId, source, getDelay, waitDelay, ttl);
        }

        final AdRequestBuilder setAdapter(AdNetworkLoader adapter) {
            request.adapter = adapter;
            return this;
        }
    }

    @Override
    public void run() {
        FileLogger.logDebug("ad_sdk", "get triggered. source:" + source + " pageId:" + pageId + " getDelay:" + getDelay + " waitDelay:" + waitDelay);

        // A task can be posted more than once: by its delayed post and by an early post from
        // RequestWaiter. The flag turns every run after the first into a no-op.
        if (started) {
            return;
        }
        started = true;
        startTime = SystemClock.elapsedRealtime();
        boolean loaded = false;
        if (cacheable) {
            // A cache hit completes at once, with no adapter call and no load-success report.
            AdInstance cached = AdCache.getInstance().getCachedAd(pageId, placementId, source);
            if (cached != null) {
                FileLogger.logInfo("ad_sdk", "Loaded from cache. source:" + source + " pageId:" + pageId + " placementId:" + placementId);
                response = cached;
                loadedFromCache = true;
                loaded = true;
                notifyCallback();
            }
        }

        if (!loaded) {
            if (adapter != null) {
                adapter.loadAd(context, extras, listener, lifecycleListener);
            } else {
                // Going through the failure listener gives a missing adapter the same reports and
                // callback as a real network failure.
                listener.onAdFailed(new AdException("null adapter", 30000));
            }
        }
    }

    /**
     * Shared by the network and cache success paths; skipped once clearRequests has marked the
     * task cancelled.
     */
    void notifyCallback() {
        if (cancelled) {
            return;
        }
        callback.onComplete();
    }

    interface AdRequestCallback {
        void onComplete();
    }

    //按广告源上报加载失败记录
    private void reportSourceFailure(int pageId, int source, String placementId, int errorCode, long loadTime) {
        // Source 3 maps to FbRecord, sources 4, 10, 11 and 12 (the AdMob loaders in
        // createRequests) to AmRecord, and source 7 to AfRecord; any other source sends no
        // per-source event.
        if (source == 3) {
            FbRecord record = FbRecord.buildAdErrorFbRecord(pageId, source, placementId, errorCode, loadTime);
            AdEventSender.sendEvent(record.getCategory(), record.toHashMap());
            FileLogger.logDebug("bs_track", "failNature, " + record.getCategory() + ": " + record.toString());
        } else if (source == 4 || source == 10 || source == 11 || source == 12) {
            AmRecord record = AmRecord.buildAdErrorAmRecord(pageId, source, placementId, errorCode, loadTime);
            AdEventSender.sendEvent(record.getCategory(), record.toHashMap());
            FileLogger.logDebug("bs_track", "failNature, " + record.getCategory() + ": " + record.toString());
        } else if (source == 7) {
            AfRecord record = AfRecord.buildAdErrorAfRecord(pageId, source, placementId, errorCode, loadTime);
            AdEventSender.sendEvent(record.getCategory(), record.toHashMap());
            FileLogger.logDebug("bs_track", "failNature, " + record.getCategory() + ": " + record.toString());
        }
    }
}
