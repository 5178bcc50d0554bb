/*
 * Enables a toggle button only while the new value of a property change is a SessionFrame; null or
 * any other component disables it, and a value that is not a JComponent fails the cast.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.session.SessionFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JToggleButton;

final class SessionButtonEnabler implements PropertyChangeListener {
    private JToggleButton button;

    SessionButtonEnabler(final JToggleButton jToggleButton) {
        this.button = jToggleButton;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent evt) {
        final JComponent c = (JComponent) evt.getNewValue();
        this.button.setEnabled(c != null && c instanceof SessionFrame);
    }
}
