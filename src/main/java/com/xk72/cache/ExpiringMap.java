/*
 * Extends MapStore with per-entry time-to-live puts and a default ttl.
 */
package com.xk72.cache;

public interface ExpiringMap<K, V> extends MapStore<K, V>
{
    void put(K key, V value, long ttl);

    long getDefaultTtl();
}
