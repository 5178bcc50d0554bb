package com.xk72.common.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.Callable;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Wraps a callable so that the running thread is named after it; instances are pooled.
 */
final class PooledCallable<T> implements Callable<T> {

    /**
     * Holds at most 100 idle wrappers; offer drops any extra, and they are then garbage collected.
     */
    private static final BlockingQueue<PooledCallable> pool = new LinkedBlockingQueue<PooledCallable>(100);

    private volatile Callable<T> callable;

    private PooledCallable() { }

    /**
     * Not synchronized, unlike PooledRunnable.acquire; poll on the queue is thread-safe by itself,
     * so each pooled instance goes to only one caller.
     */
    public static <T> PooledCallable<T> acquire(final Callable<T> callable) {
        PooledCallable<T> runnable = pool.poll();
        if(runnable == null) {
            runnable = new PooledCallable<T>();
        }

        runnable.callable = callable;
        return runnable;
    }

    @Override
    public final T call() throws Exception {
        final Thread currentThread = Thread.currentThread();
        final String oldName = currentThread.getName();
        // Fails with a NullPointerException if acquire was given a null callable.
        currentThread.setName("Background Task Thread - " + callable.getClass().getName());

        try {
            // run the task
            return callable.call();
        } finally {
            // restore back to the old thread name and put this callable back into the pool
            currentThread.setName(oldName);
            // Cleared in finally, so the wrapper goes back to the pool even when the call throws.
            callable = null;
            pool.offer(this);
        }
    }

}
