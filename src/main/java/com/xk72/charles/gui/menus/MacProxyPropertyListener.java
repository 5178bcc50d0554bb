/*
 * Mirrors "proxyEnabled" changes from the macOS proxy settings onto the macOS Proxy checkbox and
 * ignores other property names.
 */
package com.xk72.charles.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class MacProxyPropertyListener implements PropertyChangeListener {
    private JCheckBoxMenuItem checkBox;

    private ItemListener listener;

    MacProxyPropertyListener(JCheckBoxMenuItem checkBox, ItemListener listener) {
        this.checkBox = checkBox;
        this.listener = listener;
    }

    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if (propertyChangeEvent.getPropertyName().equals("proxyEnabled")) {
            // The item listener is taken off around setSelected so that syncing the tick mark does
            // not start another proxy toggle through it.
            checkBox.removeItemListener(listener);
            checkBox.setSelected((Boolean)propertyChangeEvent.getNewValue());
            checkBox.addItemListener(listener);
        }
    }
}
