/*
 * Mirrors the throttling property into the tray: the new Boolean ticks the checkbox, becomes the
 * notifier's proxyActive flag and selects the tray image through getIcon.
 */
package com.xk72.charles.gui;

import java.awt.CheckboxMenuItem;
import java.awt.TrayIcon;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class ThrottlingPropertyListener implements PropertyChangeListener {
    private CheckboxMenuItem menuItem;
    private SystemTrayIcon notifier;
    private TrayIcon trayIcon;

    ThrottlingPropertyListener(final CheckboxMenuItem checkboxMenuItem, final SystemTrayIcon systemTrayIcon, final TrayIcon trayIcon) {
        this.menuItem = checkboxMenuItem;
        this.notifier = systemTrayIcon;
        this.trayIcon = trayIcon;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent pcev) {
        // Unboxing requires a non-null Boolean; the flag is set before getIcon is called, so the
        // image is picked after the new state is stored.
        final boolean booleanValue = (Boolean) pcev.getNewValue();
        this.menuItem.setState(booleanValue);
        this.notifier.proxyActive = booleanValue;
        this.trayIcon.setImage(this.notifier.getIcon());
    }
}
