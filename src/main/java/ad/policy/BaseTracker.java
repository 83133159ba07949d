/*
 * Base of trackers that each keep one link and the context to work with it.
 */
package ad.policy;

import android.content.Context;

/**
 * A tracker of one link.
 */
public abstract class BaseTracker {
    final Context context;
    final String link;

    BaseTracker(Context context, String link) {
        this.context = context;
        this.link = link;
    }
}
