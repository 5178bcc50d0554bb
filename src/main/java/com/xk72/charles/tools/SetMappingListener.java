/*
 * Replaces the map-local mapping at a fixed list position with the edited one. It turns the tool
 * on if needed, reapplies it, and saves the configuration.
 */
package com.xk72.charles.tools;

import com.xk72.charles.gui.settings.SettingsFormPanelTableRowEditor;

import java.util.List;

final class SetMappingListener implements SettingsFormPanelTableRowEditor.EditListener {
    private MapLocalTool tool;
    private List mappings;
    /**
     * Fixed at construction, so set writes to whatever sits at this position when updated runs; an
     * index past the end throws IndexOutOfBoundsException.
     */
    private int index;
    private MapLocalTool.MapLocalConfiguration configuration;

    SetMappingListener(MapLocalTool tool, List mappings, int index, MapLocalTool.MapLocalConfiguration configuration) {
        this.tool = tool;
        this.mappings = mappings;
        this.index = index;
        this.configuration = configuration;
    }

    @Override
    public final void updated(Object object) {
        MapLocalTool.MapLocalConfiguration.MapLocalMapping mapLocalMapping = (MapLocalTool.MapLocalConfiguration.MapLocalMapping)object;
        this.mappings.set(this.index, mapLocalMapping);
        if (!this.configuration.isToolEnabled()) {
            this.configuration.setToolEnabled(true);
        }
        this.tool.update();
        this.tool.charles.saveConfig();
    }
}
