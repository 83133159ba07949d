/*
 * Decides when a waterfall load has enough results. Tasks call onComplete, which queues a check on
 * the loader handler, and each check walks the tasks in priority order. Once the expected number
 * of ads has filled, or every task has finished, it cancels the rest and releases latch, which
 * loadAds awaits.
 */
package ad.policy;

import android.os.Handler;
import android.os.SystemClock;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.concurrent.CountDownLatch;

final class RequestWaiter implements Runnable, AdRequestTask.AdRequestCallback {
    List<AdRequestTask> requests = new ArrayList<>();
    private Handler handler;

    private long startTime;

    /**
     * Fills still needed. Each response is counted once, because a finished task is removed from
     * the list after it is seen.
     */
    private int remainingCount = 0;

    CountDownLatch latch = new CountDownLatch(1);


    RequestWaiter(Handler handler, long startTime, int remainingCount) {

        this.startTime = startTime;
        this.remainingCount = remainingCount;
        this.handler = handler;
    }


    @Override
    public void run() {
        long at = SystemClock.elapsedRealtime() - startTime;
        FileLogger.logDebug("ad_sdk", "checkDelay. At:" + at);
        boolean enough = false;
        Iterator<AdRequestTask> it = requests.iterator();
        while (it.hasNext()) {
            AdRequestTask task = it.next();
            boolean terminated = task.response != null || task.exception != null;
            if (terminated) {
                // For example, with remainingCount 2 the first fill leaves 1 and is removed, and
                // the second reaches 0 and ends the walk. Failures are removed without changing
                // the count.
                if (task.response != null && --remainingCount <= 0) {
                    enough = true;
                    break;
                }
                it.remove();
            } else {
                // An unstarted task reached in the walk is started now instead of waiting out the
                // rest of its getDelay.
                if (!task.started) {
                    handler.removeCallbacks(task);
                    handler.post(task);
                }

                // A pending task holds back lower-priority ones until its wait window ends. E.g.
                // started 300 ms in, with getDelay 300 and waitDelay 1000, the window ends at 1000
                // ms, so a check at 600 ms retries in 400 ms. A task started just now counts from
                // now.
                long waitTimeStamp = (task.started ? task.startTime - startTime : at) + (task.waitDelay - task.getDelay);
                if (at < waitTimeStamp) {
                    scheduleCheck(this, waitTimeStamp - at);
                    return;
                }
            }
        }
        // An empty list means every task finished without reaching the count, so the caller is
        // released to collect what there is.
        enough |= requests.isEmpty();
        // If the walk ends with tasks still pending past their windows, no check is queued here;
        // the next task completion triggers one.
        if (enough) {
            FileLogger.logDebug("ad_sdk", "checkDelay ok.");
            handler.removeCallbacks(this);
            clearRequests(requests);
            latch.countDown();
        }
    }

    @Override
    public void onComplete() {
        scheduleCheck(this, 0);
    }


    private void scheduleCheck(RequestWaiter checker, long delay) {
        FileLogger.logDebug("ad_sdk", "post wait delay. At:" + delay);
        // Removing first keeps at most one check queued, so a newer delay replaces an older one.
        handler.removeCallbacks(checker);
        if (delay > 0) {
            handler.postDelayed(checker, delay);
        } else {
            handler.post(checker);
        }
    }

    private void clearRequests(List<AdRequestTask> tasks) {
        FileLogger.logDebug("ad_sdk", "clearRequests.");
        // Only tasks still in the list are cancelled, and removing their posts keeps unstarted
        // ones from ever running.
        for (AdRequestTask task : tasks) {
            handler.removeCallbacks(task);

            task.cancelled = true;
        }
    }

}
