package ad.policy;

import android.content.Context;

/**
 * Makes the tracker that follows a referrer link.
 */
public interface TrackerFactory {
    BaseTracker2 createTracker(Context context, String refLink);
}
