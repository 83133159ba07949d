package ad.policy;

import android.content.Context;

/**
 * A tracker of one link.
 */
public abstract class BaseTracker2 {
    final Context context;
    final String link;

    BaseTracker2(Context context, String link) {
        this.context = context;
        this.link = link;
    }
}
