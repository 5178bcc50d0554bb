/*
 * Forwards every property change, whatever its name, to the context's category sessions by casting
 * the new value to a CategoryConfiguration; any other value type throws ClassCastException.
 */
package com.xk72.charles.gui;

import com.xk72.charles.config.CategoryConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class CategoryConfigListener implements PropertyChangeListener {
    private GuiContext frame;

    CategoryConfigListener(final GuiContext context) {
        this.frame = context;
    }

    @Override
    public final void propertyChange(final PropertyChangeEvent pcev) {
        this.frame.categorySessions.setConfiguration((CategoryConfiguration) pcev.getNewValue());
    }
}
