package com.xk72.common.util;

import java.util.concurrent.BlockingQueue;
import java.util.concurrent.LinkedBlockingQueue;

/**
 * Wraps a task so that the running thread is named after it; instances are pooled.
 */
final class PooledRunnable implements Runnable {

    /**
     * Holds at most 100 idle wrappers; offer drops any extra, and they are then garbage collected.
     */
    private static final BlockingQueue<PooledRunnable> pool = new LinkedBlockingQueue<PooledRunnable>(100);

    private volatile Runnable task;

    private PooledRunnable() { }

    /**
     * Each wrapper is handed to one caller at a time. It is reused only after run has returned it
     * to the pool.
     */
    public static synchronized PooledRunnable acquire(final Runnable task) {
        PooledRunnable runnable = pool.poll();
        if(runnable == null) {
            runnable = new PooledRunnable();
        }

        runnable.task = task;
        return runnable;
    }

    @Override
    public final void run() {
        final Thread currentThread = Thread.currentThread();
        final String oldName = currentThread.getName();
        // Fails with a NullPointerException if acquire was given a null task.
        currentThread.setName("Background Task Thread - " + task.getClass().getName());

        try {
            // run the task
            task.run();
        } finally {
            // restore back to the old thread name and put this runnable back into the pool
            currentThread.setName(oldName);
            // Clears the reference before returning to the pool, so a pooled wrapper does not keep
            // the finished task alive.
            task = null;
            pool.offer(this);
        }
    }

}
