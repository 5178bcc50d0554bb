/*
 * Toggles two buttons from a boolean property change. When the new value is true, the first button
 * is enabled and the second only when the holder's table has a selected row; when it is false,
 * both are disabled.
 */
package com.xk72.charles.tools.rewrite;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JButton;

final class ButtonStateListener implements PropertyChangeListener {
    private RulesTableHolder tableHelper;
    private JButton firstButton;
    private JButton secondButton;

    ButtonStateListener(RulesTableHolder tableHelper, JButton firstButton, JButton secondButton) {
        this.tableHelper = tableHelper;
        this.firstButton = firstButton;
        this.secondButton = secondButton;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent evt) {
        // The event's new value must be a non-null Boolean, or the cast and unboxing throw.
        if ((Boolean)evt.getNewValue()) {
            firstButton.setEnabled(true);
            // JTable reports -1 when no row is selected.
            secondButton.setEnabled(tableHelper.getTable().getSelectedRow() != -1);
        } else {
            firstButton.setEnabled(false);
            secondButton.setEnabled(false);
        }
    }
}
