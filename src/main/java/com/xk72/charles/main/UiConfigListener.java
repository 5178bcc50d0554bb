/*
 * Reapplies the display font whenever the userInterfaceConfiguration property changes, reading the
 * font and size from the event's new value.
 */
package com.xk72.charles.main;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.util.ObjectUtils;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class UiConfigListener implements PropertyChangeListener {
    @Override
    public final void propertyChange(PropertyChangeEvent e) {
        UserInterfaceConfiguration newValue = (UserInterfaceConfiguration) e.getNewValue();
        String font = newValue.getDisplayFont();
        Integer fontSize = newValue.getDisplayFontSize();
        // The update is skipped only when the font is null and the size equals Integer.MAX_VALUE
        // at the same time; for example, a null font with size 12 still updates.
        if (!(ObjectUtils.equal(null, font) && ObjectUtils.equal(Integer.MAX_VALUE, fontSize)))
            UIUtils.updateDisplayFont(font, fontSize);
    }
}
