/*
 * Configuration base that stores whether a tool is enabled and reports changes to that flag as a
 * "toolEnabled" property change. The deprecated setEnabled and setActive route through the same
 * setter, so they fire the same event.
 */
package com.xk72.charles.tools.spi;

import com.xk72.charles.config.AbstractConfiguration;
import com.xk72.charles.tools.spi.lib.EnabledToolConfiguration;

public abstract class AbstractEnabledToolConfiguration extends AbstractConfiguration implements EnabledToolConfiguration {
    private boolean toolEnabled;

    @Override
    public boolean isToolEnabled() {
        return toolEnabled;
    }

    @Override
    public void setToolEnabled(boolean toolEnabled) {
        boolean oldValue = this.toolEnabled;
        this.toolEnabled = toolEnabled;
        // The inherited change support may be absent, and then the flag changes silently. When it
        // is present, no event fires if the value is unchanged.
        if (propertyChangeSupport != null) {
            propertyChangeSupport.firePropertyChange("toolEnabled", oldValue, toolEnabled);
        }
    }

    @Deprecated
    public void setEnabled(boolean enabled) {
        setToolEnabled(enabled);
    }

    @Deprecated
    public void setActive(boolean enabled) {
        setToolEnabled(enabled);
    }
}
