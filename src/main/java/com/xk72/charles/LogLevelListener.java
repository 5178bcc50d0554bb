/*
 * Applies a property change's new value, which must be a java.util.logging Level, to Main.logger.
 */
package com.xk72.charles;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;
import java.util.logging.Level;

final class LogLevelListener implements PropertyChangeListener {
    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        Main.logger.setLevel((Level) event.getNewValue());
    }
}
