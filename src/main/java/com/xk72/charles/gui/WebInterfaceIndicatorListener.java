/*
 * Shows the frame's web interface indicator label only when the new value is the Boolean.TRUE
 * instance; null, false or any other value hides it, and no cast is needed.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class WebInterfaceIndicatorListener implements PropertyChangeListener {
    private CharlesFrame frame;

    WebInterfaceIndicatorListener(final CharlesFrame charlesFrame) {
        this.frame = charlesFrame;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent pcev) {
        this.frame.webInterfaceIndicatorLabel.setVisible(pcev.getNewValue() == Boolean.TRUE);
    }
}
