/*
 * Mirrors an "enabled" property onto a checkbox menu item, so the item's tick follows the state it
 * watches.
 */
package com.xk72.charles.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FirefoxProxyStateListener implements PropertyChangeListener {
    private CheckboxMenuItem menuItem;

    FirefoxProxyStateListener(final CheckboxMenuItem checkboxMenuItem) {
        this.menuItem = checkboxMenuItem;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent pcev) {
        // Events for any other property are ignored; for "enabled" the new value is unboxed, so it
        // must be a non-null Boolean.
        if (pcev.getPropertyName().equals("enabled")) {
            this.menuItem.setState((Boolean) pcev.getNewValue());
        }
    }
}
