/*
 * Keeps the Firefox Proxy checkbox in step with "enabled" property changes without letting that
 * update run the checkbox's own item listener.
 */
package com.xk72.charles.gui.menus;

import java.awt.event.ItemListener;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JCheckBoxMenuItem;

final class FirefoxProxyPropertyListener implements PropertyChangeListener {

    private JCheckBoxMenuItem checkBox;

    private ItemListener listener;

    FirefoxProxyPropertyListener(JCheckBoxMenuItem checkBox, ItemListener listener) {
        this.checkBox = checkBox;
        this.listener = listener;
    }

    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        if (propertyChangeEvent.getPropertyName().equals("enabled")) {
            // setSelected fires an item event when the state changes, which would otherwise call
            // enable or disable again, so the listener is detached here and re-added after.
            checkBox.removeItemListener(listener);
            // A null new value fails here on unboxing.
            checkBox.setSelected((Boolean)propertyChangeEvent.getNewValue());
            checkBox.addItemListener(listener);
        }
    }
}
