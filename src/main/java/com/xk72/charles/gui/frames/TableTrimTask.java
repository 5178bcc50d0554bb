/*
 * Timer task that asks the frame's table model to trim itself, and skips the run while the model
 * is still null.
 */
package com.xk72.charles.gui.frames;

import java.util.TimerTask;

final class TableTrimTask extends TimerTask {

    private ActiveConnectionsFrame frame;

    TableTrimTask(ActiveConnectionsFrame f) {
        this.frame = f;
    }

    public final void run() {
        if (frame.activeTableModel != null) {
            frame.activeTableModel.trim();
        }
    }
}
