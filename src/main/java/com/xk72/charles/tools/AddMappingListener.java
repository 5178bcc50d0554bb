/*
 * Adds a newly edited map-local mapping to the end of the list shared with the map-local tool. It
 * turns the tool on so the new rule takes effect at once, reapplies the tool, and saves the
 * configuration.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.settings.SettingsFormPanelTableRowEditor;

import java.util.List;

final class AddMappingListener implements SettingsFormPanelTableRowEditor.EditListener {
    private MapLocalTool tool;
    private List mappings;
    private MapLocalTool.MapLocalConfiguration configuration;

    AddMappingListener(MapLocalTool tool, List mappings, MapLocalTool.MapLocalConfiguration configuration) {
        this.tool = tool;
        this.mappings = mappings;
        this.configuration = configuration;
    }

    @Override
    public final void updated(Object object) {
        MapLocalTool.MapLocalConfiguration.MapLocalMapping mapLocalMapping = (MapLocalTool.MapLocalConfiguration.MapLocalMapping)object;
        this.mappings.add(mapLocalMapping);
        if (!this.configuration.isToolEnabled()) {
            this.configuration.setToolEnabled(true);
        }
        // Reapplying comes after enabling, so the update sees both the new mapping and the enabled
        // flag before the configuration is written.
        this.tool.update();
        this.tool.charles.saveConfig();
    }
}
