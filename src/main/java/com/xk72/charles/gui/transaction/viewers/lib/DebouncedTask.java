/*
 * Debounces a viewer's loading indicator: only if the same action is still the viewer's pending
 * task about one second after construction is a RefreshTask posted to the Swing event thread to
 * show the loading state.
 */
package com.xk72.charles.gui.transaction.viewers.lib;

import javax.swing.SwingUtilities;

final class DebouncedTask implements Runnable {

    private final long deadline;
    private Runnable action;
    final AbstractScrollPaneTransactionViewer viewer;

    DebouncedTask(final AbstractScrollPaneTransactionViewer viewer, final Runnable action) {
        this.viewer = viewer;
        this.action = action;
        deadline = System.currentTimeMillis() + 1000L;
    }

    @Override
    public final void run() {
        // The first check drops a task that has already been replaced, without sleeping.
        synchronized (viewer.lock) {
            if (viewer.pendingTask != action) {
                return;
            }
        }

        // sleep until the deadline has passed
        try {
            // The wait runs outside the lock so other threads can replace the pending task
            // meanwhile, and it loops in case sleep wakes up early. An interrupt ends the wait but
            // still goes on to the final check.
            long wait = deadline - System.currentTimeMillis();
            while (wait > 0) {
                Thread.sleep(wait);
                wait = deadline - System.currentTimeMillis();
            }
        } catch (final InterruptedException e) {
            // do nothing
        }

        synchronized (viewer.lock) {
            // if the action is still the pending task, show the loading state
            if (viewer.pendingTask == action) {
                SwingUtilities.invokeLater(new RefreshTask(this));
            }
        }
    }
}
