/*
 * Schedules background purges of expired entries from an ExpiringMap. Each maybeCleanup call
 * compares the clock with nextCleanupTime; once it has passed, the deadline moves forward and a
 * low-priority thread is started, which removes every key whose get returns null. The interval is
 * the larger of twice the default ttl and 60000 ms.
 */
package com.xk72.cache;

public final class CacheCleaner<K, V>
{
    /**
     * The interval is max(multiplier × default ttl, 60000 ms), so short or negative ttls still
     * wait at least a minute.
     */
    private final long minimumCheckIntervalInMillis = 60000, multiplier = 2;
    private ExpiringMap<K, V> cache;
    Thread cleanupThread;
    private long nextCleanupTime;

    /**
     * The first deadline is set here, so no purge can start within one interval of construction.
     */
    public CacheCleaner(ExpiringMap<K, V> cache) {
        this.cache = cache;
        updateNextCleanup();
    }

    private void updateNextCleanup() {
        // With the default ttl of -1 this is max(-2, 60000) = 60000 ms; with a ttl of 45000 it is
        // max(90000, 60000) = 90000 ms.
        nextCleanupTime = System.currentTimeMillis() + Math.max(multiplier * cache.getDefaultTtl(), minimumCheckIntervalInMillis);
    }

    // Reading an expired entry yields null, so those keys are dropped
    final void purgeExpired() {
        for (K key : cache.keySet()) {
            if (cache.get(key) == null) {
                cache.remove(key);
            }
        }
    }

    private synchronized void startCleanupThread() {
        // At most one cleanup thread runs at a time; the thread sets this field back to null when
        // its purge ends.
        if (cleanupThread == null) {
            cleanupThread = new CleanupThread(this, this.getClass().getName() + " maintenance");
            cleanupThread.setPriority(Thread.MIN_PRIORITY);
            cleanupThread.start();
        }
    }

    public final void maybeCleanup() {
        final long currentTimeMillis;
        // The unlocked check keeps the common not-yet-due path free of locking; the recheck under
        // the lock lets only one caller reschedule and start the thread.
        if ((currentTimeMillis = System.currentTimeMillis()) > nextCleanupTime) {
            synchronized (this) {
                if (currentTimeMillis > nextCleanupTime) {
                    updateNextCleanup();
                    startCleanupThread();
                }
            }
        }
    }

}
