/*
 * Event-thread task that shows the shareware status on the given splash window and then sets that
 * window's delay to 10.
 */
package com.xk72.charles.main;

import com.xk72.charles.gui.SplashWindow;

final class SplashStatusTask implements Runnable {
    private SplashWindow window;

    SplashStatusTask(SplashWindow window) {
        this.window = window;
    }

    @Override
    public final void run() {
        window.showSharewareStatus();
        window.setDelay(10);
    }
}
