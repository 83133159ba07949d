package ad.policy;

import android.util.SparseArray;

/**
 * The registry of plug-in ad sources, by source number: WaterfallLoader asks it for sources it has no
 * loader of its own for, and a destroyed ad releases its source's slot.
 */
public final class AdCacheManager {
    /**
     * One registry for the whole process; every method is synchronized, so any thread may
     * register, look up or release a source.
     */
    public static final AdCacheManager instance = new AdCacheManager();
    private final SparseArray<AdRequestSource> sources = new SparseArray<>();

    private AdCacheManager() {
    }

    /**
     * Registering a second source under the same number replaces the first.
     */
    public synchronized void registerSource(int source, AdRequestSource requestSource) {
        sources.put(source, requestSource);
    }

    /**
     * The registered source, or null for an unknown number.
     */
    public synchronized AdRequestSource getSource(int source) {
        return sources.get(source);
    }

    public synchronized void releaseSource(int source) {
        sources.remove(source);
    }
}
