/*
 * Refreshes the frame on every property change it receives; the event's name, old value and new
 * value are all ignored.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FrameRefreshListener implements PropertyChangeListener {
    private CharlesFrame frame;

    FrameRefreshListener(final CharlesFrame charlesFrame) {
        this.frame = charlesFrame;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent evt) {
        this.frame.refresh();
    }
}
