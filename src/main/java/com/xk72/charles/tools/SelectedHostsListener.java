/*
 * Pushes the tool's selected location patterns into the proxy manager on any property change, but
 * only while the tool is enabled; when it is disabled, the manager's patterns stay as they are.
 */
package com.xk72.charles.tools;

import com.xk72.charles.tools.lib.SelectedHostsToolConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SelectedHostsListener implements PropertyChangeListener {
    private AbstractLocationSelectingTool tool;

    SelectedHostsListener(AbstractLocationSelectingTool abstractLocationSelectingTool) {
        this.tool = abstractLocationSelectingTool;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent propertyChangeEvent) {
        // The tool's configuration must be a SelectedHostsToolConfiguration, or this cast throws.
        SelectedHostsToolConfiguration selectedHostsToolConfiguration = (SelectedHostsToolConfiguration)this.tool.getConfiguration();
        if (selectedHostsToolConfiguration.isToolEnabled()) {
            this.tool.charles.getProxyManager().setLocationPatterns(selectedHostsToolConfiguration.getLocations().getLocationPatterns());
        }
    }
}
