package ad.policy;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.android.volley.RequestQueue;
import com.android.volley.toolbox.ImageLoader;
import com.android.volley.toolbox.Volley;

/**
 * The process's Volley request queue and image loader, built on first use from the contexts
 * that SdkInitializer hands to RequestQueueHolder and ImageLoaderHolder.
 */
public final class VolleyQueues {
    private static RequestQueue queue;
    private static ImageLoader imageLoader;

    private VolleyQueues() {
    }

    public static synchronized RequestQueue getQueue() {
        if (queue == null) {
            queue = Volley.newRequestQueue(RequestQueueHolder.context);
        }
        return queue;
    }

    public static synchronized ImageLoader getImageLoader() {
        if (imageLoader == null) {
            if (RequestQueueHolder.context == null) {
                RequestQueueHolder.context = ImageLoaderHolder.context;
            }
            imageLoader = new ImageLoader(getQueue(), new ImageLoader.ImageCache() {
                private final LruCache<String, Bitmap> bitmaps = new LruCache<>(20);

                @Override
                public Bitmap getBitmap(String url) {
                    return bitmaps.get(url);
                }

                @Override
                public void putBitmap(String url, Bitmap bitmap) {
                    bitmaps.put(url, bitmap);
                }
            });
        }
        return imageLoader;
    }
}
