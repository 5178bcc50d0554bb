package com.xk72.util;

import javax.swing.Timer;

/**
 * Runs a task once on the event thread a fixed delay after the first of a burst of requests, so a
 * burst of changes causes one run.
 */
public final class FlushScheduler {

    private final Timer timer;

    public FlushScheduler(final Runnable task, final int delayMillis) {
        this.timer = new Timer(delayMillis, e -> task.run());
        this.timer.setRepeats(false);
    }

    public void flushIfDue() {
        if (!timer.isRunning()) {
            timer.start();
        }
    }

}
