/*
 * Appends a mapping produced by the settings table row editor to the map tool's shared mapping
 * list. It switches the tool on if it was off, then has the tool reapply its configuration and
 * saves the settings.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.settings.SettingsFormPanelTableRowEditor;

import java.util.List;

final class AddMapMappingListener implements SettingsFormPanelTableRowEditor.EditListener {
    private MapTool tool;
    private List mappings;
    private MapTool.MapConfiguration configuration;

    AddMapMappingListener(MapTool tool, List mappings, MapTool.MapConfiguration configuration) {
        this.tool = tool;
        this.mappings = mappings;
        this.configuration = configuration;
    }

    @Override
    public final void updated(Object object) {
        // The editor delivers a plain Object, so anything other than a MapMapping throws
        // ClassCastException here, before the list changes.
        MapTool.MapConfiguration.MapMapping mapMapping = (MapTool.MapConfiguration.MapMapping)object;
        this.mappings.add(mapMapping);
        if (!this.configuration.isToolEnabled()) {
            this.configuration.setToolEnabled(true);
        }
        this.tool.update();
        this.tool.charles.saveConfig();
    }
}
