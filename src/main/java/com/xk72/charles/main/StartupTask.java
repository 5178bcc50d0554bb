/*
 * Event-thread task that calls startup on Main.frame, which FrameCreationTask must already have
 * set.
 */
package com.xk72.charles.main;

final class StartupTask implements Runnable {
    private Main main;

    StartupTask(Main main) {
        this.main = main;
    }

    @Override
    public final void run() {
        main.frame.startup();
    }
}
