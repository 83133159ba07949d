package ad.policy;

import android.graphics.Bitmap;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The process's Volley request queue, built on first use from the contexts that SdkInitializer
 * hands to RequestQueueHolder and ImageLoaderHolder, and image loaders on it.
 */
public final class VolleyQueues {
    /**
     * Built once and then kept for the whole process. Only the context read on the first call is
     * ever used.
     */
    private static RequestQueue queue;

    private VolleyQueues() {
    }

    public static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(RequestQueueHolder.context);
        }
        return queue;
    }

    /**
     * A loader of the caller's own that keeps no bitmap in memory, so each request gets its own
     * bitmap, even while another caller loads the same url: AppExitAdActivity recycles the bitmaps
     * of its requests. Volley's disk cache still keeps the download.
     */
    public static synchronized ImageLoader getImageLoader() {
        // Falls back to the image loader's context, so a queue first built by an image load still
        // has a context.
        if (RequestQueueHolder.context == null) {
            RequestQueueHolder.context = ImageLoaderHolder.context;
        }
        return new ImageLoader(getQueue(), new ImageLoader.ImageCache() {
            @Override
            public Bitmap getBitmap(String url) {
                return null;
            }

            @Override
            public void putBitmap(String url, Bitmap bitmap) {
            }
        });
    }
}
