/*
 * Scrolls the log pane to its bottom: asking to show a rectangle at y Integer.MAX_VALUE moves the
 * view as far down as it can go.
 */
package com.xk72.charles.gui.frames;

import java.awt.Rectangle;

final class LogScrollTask implements Runnable {

    private LogPaneStream stream;

    LogScrollTask(LogPaneStream stream) {
        this.stream = stream;
    }

    public final void run() {
        stream.logFrame.logPane.scrollRectToVisible(new Rectangle(0, Integer.MAX_VALUE, 0, 0));
    }
}
