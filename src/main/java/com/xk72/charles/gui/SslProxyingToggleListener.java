/*
 * Keeps a toggle button's selected state and tooltip in step with a boolean property: true selects
 * it and offers "Stop SSL Proxying", false offers "Start".
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.AbstractButton;

final class SslProxyingToggleListener implements PropertyChangeListener
{
    private AbstractButton button;

    SslProxyingToggleListener(AbstractButton abstractButton0)
    {
        this.button = abstractButton0;
    }

    public final void propertyChange(PropertyChangeEvent propertyChangeEvent0)
    {
        // The property name is not checked, so every event this listener receives must carry a
        // Boolean new value.
        boolean flag = (boolean)((Boolean)propertyChangeEvent0.getNewValue());
        this.button.setSelected(flag);
        this.button.setToolTipText((flag ? "Stop" : "Start") + " SSL Proxying");
    }
}
