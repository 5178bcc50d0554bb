/*
 * Reflects a recordingSession change in the tray menu: a non-null new session ticks the checkbox,
 * sets the notifier's proxyConfigured flag and redraws the tray icon.
 */
package com.xk72.charles.gui;

import java.awt.CheckboxMenuItem;
import java.awt.TrayIcon;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class RecordingSessionListener implements PropertyChangeListener {
    private CheckboxMenuItem menuItem;
    private SystemTrayIcon notifier;
    private TrayIcon trayIcon;

    RecordingSessionListener(final CheckboxMenuItem checkboxMenuItem, final SystemTrayIcon systemTrayIcon, final TrayIcon trayIcon) {
        this.menuItem = checkboxMenuItem;
        this.notifier = systemTrayIcon;
        this.trayIcon = trayIcon;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent pcev) {
        final boolean b = pcev.getNewValue() != null;
        this.menuItem.setState(b);
        this.notifier.proxyConfigured = b;
        // The flag is set before getIcon is called, so the image is picked after the new state is
        // recorded.
        this.trayIcon.setImage(this.notifier.getIcon());
    }
}
