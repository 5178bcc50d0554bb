/*
 * Runs on the event thread for ExitConfirmer, storing the result of context.exit(0, true) in the
 * first slot of the shared array.
 */
package com.xk72.charles;

final class ExitTask implements Runnable {
    private ExitConfirmer owner;
    private boolean[] results;

    ExitTask(ExitConfirmer owner, boolean[] results) {
        this.owner = owner;
        this.results = results;
    }

    @Override
    public final void run() {
        this.results[0] = this.owner.context.exit(0, true);
    }
}
