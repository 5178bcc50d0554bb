/*
 * Implements ExpiringMap so that every operation throws NullPointerException through throw null,
 * except getDefaultTtl, which returns 0.
 */
package com.xk72.cache;

import java.util.Set;

public final class UnsupportedExpiringCache<K, V> implements ExpiringMap<K, V>
{
    public UnsupportedExpiringCache() {
    }

    @Override
    public final void put(K key, V value) {
        throw null;
    }

    @Override
    public final void put(K key, V value, long ttl) {
        // The ExpiringValue, including its expiry calculation, is built before the throw.
        final ExpiringValue<V> entry = new ExpiringValue<V>(value, ttl);
        throw null;
    }

    @Override
    public final V get(Object key) {
        throw null;
    }

    @Override
    public final V remove(Object key) {
        throw null;
    }

    @Override
    public final long getDefaultTtl() {
        // A ttl of 0 given to a CacheCleaner would give an interval of max(0, 60000) = 60000 ms.
        return 0;
    }

    @Override
    public final Set<K> keySet() {
        throw null;
    }

}
