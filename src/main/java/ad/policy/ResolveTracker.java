package ad.policy;

import android.content.Context;

/**
 * Tracks the resolving of a referrer link.
 */
public final class ResolveTracker extends BaseTracker {
    public ResolveTracker(Context context, String refLink) {
        // All behaviour comes from BaseTracker; this type adds none.
        super(context, refLink);
    }
}
