/*
 * Runnable posted to the loader's main-thread handler that passes a load failure to the loader's
 * listener. It does nothing if the listener has been cleared, for example by release().
 */
package ad.policy;

import com.taltevel.ads.AdException;

final class AdErrorNotifier
implements Runnable {
    final AdException error;
    final AdLoader loader;

    AdErrorNotifier(AdLoader loader, AdException error) {
        this.loader = loader;
        this.error = error;
    }

    @Override
    public final void run() {
        if (this.loader.listener != null) {
            this.loader.listener.onAdsFailed(this.error);
        }
    }
}
