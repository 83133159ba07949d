/*
 * Runnable posted to the loader's main-thread handler that passes the loaded ads to the loader's
 * listener. It does nothing once the listener is null.
 */
package ad.policy;

import java.util.List;

final class AdResultNotifier
implements Runnable {
    final List list;
    final AdLoader loader;

    AdResultNotifier(AdLoader loader, List list) {
        this.loader = loader;
        this.list = list;
    }

    @Override
    public final void run() {
        if (this.loader.listener != null) {
            this.loader.listener.onAdsLoaded(this.list);
        }
    }
}
