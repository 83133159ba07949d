/*
 * Keeps one shared resolver that holds the application context and the factory used to make link
 * trackers.
 */
package ad.policy;

import android.content.Context;

/**
 * Resolves referrer links with the trackers its trackerFactory makes.
 */
public final class LinkResolver {
    private static LinkResolver instance;
    final Context context;
    TrackerFactory trackerFactory;

    private LinkResolver(Context context) {
        this.context = context;
    }

    /**
     * The first caller's context decides the instance, and later contexts are ignored. Only the
     * application context is kept, so no activity is held alive.
     */
    public static synchronized LinkResolver getInstance(Context context) {
        if (instance == null) {
            instance = new LinkResolver(context.getApplicationContext());
        }
        return instance;
    }
}
