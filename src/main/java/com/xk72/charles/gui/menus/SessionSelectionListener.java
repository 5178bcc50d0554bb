/*
 * Enables the Start Recording item only while the main frame's selected frame is a SessionFrame,
 * and leaves the item alone while a recording session exists.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.SessionFrame;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JComponent;
import javax.swing.JMenuItem;

final class SessionSelectionListener implements PropertyChangeListener {

    private JMenuItem menuItem;

    SessionSelectionListener(JMenuItem menuItem) {
        this.menuItem = menuItem;
    }

    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // Other property names, and any change made during recording, are ignored, so the item
        // keeps the state it had when recording began.
        if (propertyChangeEvent.getPropertyName().equals("selectedFrame") && CharlesContext.getInstance().getProxyManager().getRecordingSession() == null) {
            JComponent selectedFrame;
            // A null selection fails this check and disables the item.
            if ((selectedFrame = (JComponent)propertyChangeEvent.getNewValue()) != null && selectedFrame instanceof SessionFrame) {
                menuItem.setEnabled(true);
            } else {
                menuItem.setEnabled(false);
            }
        }
    }
}
