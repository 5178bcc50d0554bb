/*
 * Stores each value wrapped in an ExpiringValue that records its expiry time. get unwraps the
 * entry and returns null once it has expired, removing it on that read. Each put and get also
 * calls the CacheCleaner, which periodically purges expired keys on a background thread.
 */
package com.xk72.cache;

import java.util.Set;

public final class ExpiringCache<K, V> implements ExpiringMap<K, V>
{
    /**
     * -1 means entries never expire; no setter exists, so puts without a ttl never expire.
     */
    private long defaultTtl = -1;
    private MapStore<K, ExpiringValue<V>> store;
    private CacheCleaner<K, V> cleaner;

    /**
     * The cleaner reads getDefaultTtl through this, which already returns -1 because field
     * initializers run before the constructor body.
     */
    public ExpiringCache(MapStore<K, ExpiringValue<V>> store) {
        this.store = store;
        cleaner = new CacheCleaner<K, V>(this);
    }

    @Override
    public final void put(K key, V value) {
        put(key, value, defaultTtl);
        cleaner.maybeCleanup();
    }

    @Override
    public final void put(K key, V value, long ttl) {
        final ExpiringValue<V> entry = new ExpiringValue<V>(value, ttl);
        store.put(key, entry);
        cleaner.maybeCleanup();
    }

    @Override
    public final V get(Object key) {
        cleaner.maybeCleanup();

        final ExpiringValue<V> entry;
        if ((entry = store.get(key)) != null) {
            final V value;
            if ((value = entry.getValue()) != null) {
                return value;
            } else {
                // An expired entry is dropped as soon as it is read instead of waiting for the
                // next background purge.
                remove(key);
            }
        }
        return null;
    }

    @Override
    public final V remove(Object key) {
        ExpiringValue<V> entry;
        if ((entry = store.remove(key)) != null) {
            // Returns null if the removed entry had already expired.
            return entry.getValue();
        }
        return null;
    }

    @Override
    public final long getDefaultTtl() {
        return defaultTtl;
    }

    @Override
    public final Set<K> keySet() {
        return store.keySet();
    }
}
