/*
 * Shows or hides the frame's memory indicator label from each property change's new value, which
 * must be a non-null Boolean because the cast unboxes it.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class MemoryIndicatorListener implements PropertyChangeListener {
    private CharlesFrame frame;

    MemoryIndicatorListener(final CharlesFrame charlesFrame) {
        this.frame = charlesFrame;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent pcev) {
        this.frame.memoryIndicatorLabel.setVisible((boolean) pcev.getNewValue());
    }
}
