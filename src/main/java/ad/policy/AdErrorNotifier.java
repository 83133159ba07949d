package ad.policy;

import com.taltevel.ads.AdException;

/**
 * Posted to the main thread. Reports the error only while the loader still has a listener.
 */
final class AdErrorNotifier
implements Runnable {
    final AdException error;
    final AdLoader2 loader;

    AdErrorNotifier(AdLoader2 ad2Loader, AdException ane1) {
        this.loader = ad2Loader;
        this.error = ane1;
    }

    @Override
    public final void run() {
        if (this.loader.listener != null) {
            this.loader.listener.onAdsFailed(this.error);
        }
    }
}
