package ad.policy;

import android.content.Context;

/**
 * The context that VolleyQueues builds its image loader with; SdkInitializer sets it.
 */
final class ImageLoaderHolder {
    /**
     * Stays null until SdkInitializer assigns it.
     */
    static Context context;
}
