package ad.policy;

import android.content.Context;

/**
 * Resolves referrer links with the trackers its referrerSource makes.
 */
public final class LinkResolver2 {
    private static LinkResolver2 instance;
    final Context context;
    TrackerFactory referrerSource;

    private LinkResolver2(Context context) {
        this.context = context;
    }

    public static synchronized LinkResolver2 getInstance(Context context) {
        if (instance == null) {
            instance = new LinkResolver2(context.getApplicationContext());
        }
        return instance;
    }
}
