/*
 * Bounded map that keeps at most 1000 entries and evicts the least recently used one. Values live
 * in a ConcurrentHashMap, while the recency order lives in a deque whose head is the most recently
 * used key. Every change to the deque happens under the lock. Both put and get move the key to the
 * head, and overflow removes the tail key from both structures.
 */
package com.xk72.cache;

import java.util.Deque;
import java.util.LinkedList;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.locks.ReentrantLock;

public final class LruCache<K, V> implements LruMap<K, V>
{
    private final int capacity = 1000;
    private final ReentrantLock lock = new ReentrantLock();
    private final Map<K, V> entries = new ConcurrentHashMap<K, V>();
    private final Deque<K> recency = new LinkedList<K>();

    @Override
    public final void put(K key, V value) {
        // A non-null previous value means the key is already in the deque, so it is moved rather
        // than added again, which avoids a duplicate.
        if (entries.put(key, value) != null) {
            moveToFront(key);
        } else {
            addFirst(key);
        }
        // The 1001st distinct key brings the size to 1001, so the tail key is evicted and the size
        // returns to 1000.
        if (entries.size() > capacity) {
            entries.remove(removeEldest());
        }
    }

    @Override
    public final V get(Object key) {
        final V value;
        // ConcurrentHashMap holds no null values, so null means a miss, and a miss leaves the
        // recency order unchanged.
        if ((value = entries.get(key)) != null) {
            moveToFront((K) key);
        }
        return value;
    }

    private K removeEldest() {
        lock.lock();
        try {
            return recency.removeLast();
        } finally {
            lock.unlock();
        }
    }

    private void moveToFront(K key) {
        lock.lock();
        try {
            // This scans the deque linearly, so each hit or overwrite costs time proportional to
            // the number of entries.
            recency.removeFirstOccurrence(key);
            recency.addFirst(key);
        } finally {
            lock.unlock();
        }
    }

    private void addFirst(K key) {
        lock.lock();
        try {
            recency.addFirst(key);
        } finally {
            lock.unlock();
        }
    }

    @Override
    public final V remove(Object key) {
        lock.lock();
        try {
            recency.removeFirstOccurrence(key);
        } finally {
            lock.unlock();
        }
        return entries.remove(key);
    }

    @Override
    public final String toString() {
        return entries.toString();
    }

    @Override
    public final Set<K> keySet() {
        return entries.keySet();
    }
}
