/*
 * Subtype of MapStore that adds no methods; LruCache implements it.
 */
package com.xk72.cache;

public interface LruMap<K, V> extends MapStore<K, V>
{
}
