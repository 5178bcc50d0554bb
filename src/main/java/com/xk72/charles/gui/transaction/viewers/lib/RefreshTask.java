package com.xk72.charles.gui.transaction.viewers.lib;

/**
 * Runs on the Swing event thread and puts the debounced task's viewer into its loading state.
 */
final class RefreshTask implements Runnable {

    private DebouncedTask task;

    RefreshTask(DebouncedTask t) {
        task = t;
    }

    @Override
    public final void run() {
        task.viewer.showLoading();
    }
}
