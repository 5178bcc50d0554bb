/*
 * Collects written bytes into lines and appends each line, prefixed with a timestamp, to the log
 * frame's text pane.
 */
package com.xk72.charles.gui.frames;

import java.awt.Rectangle;
import java.io.OutputStream;
import java.util.Date;

import javax.swing.SwingUtilities;

final class LogPaneStream extends OutputStream {

    private final StringBuffer lineBuffer = new StringBuffer();
    final LogFrame logFrame;

    LogPaneStream(LogFrame logFrame) {
        this.logFrame = logFrame;
    }

    @Override
    public final void write(int b) {
        lineBuffer.append((char) b);
        if (b == '\n') {
            // Inserting the tab and then the timestamp at index 0 gives "timestamp<TAB>text".
            lineBuffer.insert(0, "\t");
            lineBuffer.insert(0, logFrame.sdf.format(new Date()));
            synchronized (logFrame.logPane) {
                Rectangle visibleRect = logFrame.logPane.getVisibleRect();

                // The end counts as visible when the view's bottom is within 50 pixels of it: y
                // 900 plus height 60 gives 960, which reaches 1000 minus 50.
                boolean endVisible = visibleRect.y + visibleRect.height >= logFrame.logPane.getHeight() - 50;
                logFrame.logPane.append(lineBuffer.toString());
                if (endVisible) {
                    SwingUtilities.invokeLater(new LogScrollTask(this));
                }
            }
            lineBuffer.setLength(0);
        }
    }
}
