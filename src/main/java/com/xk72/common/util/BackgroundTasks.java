/*
 * Runs work off the caller's thread through a shared cached thread pool and a single Timer, both
 * created when the class loads. Submitted tasks are wrapped in pooled wrappers that rename the
 * worker thread while the task runs. start and shutdown replace or stop the shared executor and
 * timer for every caller.
 */
package com.xk72.common.util;

import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;

public final class BackgroundTasks {


    private static ExecutorService executor;
    private static Timer timer;

    static {
        start();
    }

    public static void start() {
        // Calling start again replaces both fields, so work can be submitted again after shutdown.
        executor = Executors.newCachedThreadPool(new BackgroundThreadFactory());
        timer = new Timer("Background timer tasks");
    }

    public static void shutdown() {
        // shutdownNow() is not used because it interrupts the running threads
        executor.shutdown();

        // Cancelling the timer discards its scheduled tasks; until start runs again, further
        // submissions are rejected.
        timer.cancel();
    }

    public static void execute(final Runnable task) {
        executor.execute(PooledRunnable.acquire(task));
    }

    @SuppressWarnings("unchecked")
    public static <T> Future<T> submit(final Callable<T> task) {
        return (Future<T>) executor.submit(PooledCallable.acquire(task));
    }

    public static Future<?> submit(final Runnable task) {
        return executor.submit(PooledRunnable.acquire(task));
    }

    public static void scheduleDelayed(final TimerTask task) {
        // The task runs once, 2500 ms after scheduling.
        timer.schedule(task, 2500);
    }

    public static void schedulePeriodic(final TimerTask task) {
        // The task first runs after 1000 ms and then every 1000 ms, on the timer's single thread.
        timer.schedule(task, 1000, 1000);
    }

}
