/*
 * Mirrors an "enabled" property change onto an AWT checkbox menu item, so the item's check mark
 * follows the observed object's state when that state changes elsewhere.
 */
package com.xk72.charles.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class CheckboxStateSyncListener implements PropertyChangeListener
{
    private CheckboxMenuItem checkbox;

    CheckboxStateSyncListener(CheckboxMenuItem checkboxMenuItem0)
    {
        this.checkbox = checkboxMenuItem0;
    }

    public final void propertyChange(PropertyChangeEvent propertyChangeEvent0)
    {
        if (propertyChangeEvent0.getPropertyName().equals("enabled")) {
            this.checkbox.setState((Boolean)propertyChangeEvent0.getNewValue());
        }
    }
}
