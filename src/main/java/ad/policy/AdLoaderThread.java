/*
 * Supplies one process-wide background looper thread named ad_loader, plus a Handler bound to it;
 * getInstance is synchronized, so racing first calls still start only one thread.
 */
package ad.policy;

import android.os.Handler;
import android.os.HandlerThread;

public final class AdLoaderThread extends HandlerThread {

    private static AdLoaderThread instance = null;

    public Handler handler;

    public static synchronized AdLoaderThread getInstance() {
        if (instance == null) {
            instance = new AdLoaderThread("ad_loader");
            instance.start();
            // getLooper waits until the started thread has prepared its looper, so the handler is
            // usable when getInstance returns.
            instance.handler = new Handler(instance.getLooper());
        }
        return instance;
    }

    private AdLoaderThread(String name) {
        super(name);
    }

}
