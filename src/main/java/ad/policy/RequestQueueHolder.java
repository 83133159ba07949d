package ad.policy;

import android.content.Context;

/**
 * The context that VolleyQueues builds its request queue with; SdkInitializer sets it.
 */
final class RequestQueueHolder {
    /**
     * Stays null until SdkInitializer assigns it.
     */
    static Context context;
}
