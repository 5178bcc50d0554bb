/*
 * Minimal map contract: lookup, removal, insertion and key-set access.
 */
package com.xk72.cache;

import java.util.Set;

public interface MapStore<K, V>
{
    V get(Object key);

    V remove(Object key);

    void put(K key, V value);

    Set<K> keySet();
}
