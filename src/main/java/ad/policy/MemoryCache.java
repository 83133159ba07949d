/*
 * Process-wide cache of up to 100 entries with least-recently-used eviction, reached through
 * Holder.INSTANCE, which is created when Holder is first loaded.
 */
package ad.policy;

import android.util.LruCache;

public final class MemoryCache {
    private LruCache<String, Object> cache = new LruCache<String, Object>(100) {
        @Override
        protected final int sizeOf(String key, Object value) {
            // With every entry sized 1, the capacity of 100 counts entries, not bytes.
            return 1;
        }
    };

    public final void put(String key, Object value) {
        cache.put(key, value);
    }

    public final Object remove(String key) {
        return cache.remove(key);
    }

    public final Object get(String key) {
        return cache.get(key);
    }

    private MemoryCache() { }

    public static final class Holder {
        public static final MemoryCache INSTANCE = new MemoryCache();
    }
}
