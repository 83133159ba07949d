package ad.policy;

import android.content.Context;

/**
 * Makes the tracker that follows a referrer link.
 */
public interface TrackerFactory {
    /**
     * LinkResolver keeps one in trackerFactory to make its trackers.
     */
    BaseTracker createTracker(Context context, String refLink);
}
