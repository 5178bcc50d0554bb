/*
 * Settings page for the map tool. Its mappings sit in an add/remove/reorder table whose editor
 * supplies a MapFormPanel. importConfiguration fills the table from the configuration, populate
 * writes the rows back, and configurationUpdated asks the tool to update.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.helper.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.table.ObjectTableModel;
import com.xk72.charles.gui.settings.SettingsFormPanelTableRowEditor;
import com.xk72.charles.gui.tools.EnabledToolSettingsPanel;
import com.xk72.util.ObjectUtils;

class MapSettingsPanel extends EnabledToolSettingsPanel<MapConfiguration> {

    private final MapMappingTableModel tableModel;
    final MapTool tool;

    MapSettingsPanel(MapTool mapTool, String name) {
        super(name, CharlesContext.getInstance().getBundle().getString("tools.Map.blurb"));
        this.tool = mapTool;
        setHelp(ctx.getBundle().getString("tools.Map.help"));

        tableModel = new MapMappingTableModel(this);
        AddRemoveUpDownTableHelper<MapMapping> tableHelper = new AddRemoveUpDownTableHelper<>(new ObjectTableModel<>(tableModel));
        // Each call of the supplier makes a new MapFormPanel anchored to this panel.
        tableHelper.setEditor(SettingsFormPanelTableRowEditor.create(() -> new MapFormPanel(this)));
        tableHelper.addTo(this);
        pMode.register(tableHelper);
    }

    @Override
    protected MapConfiguration getConfiguration() {
        // The tool's configuration is cast to MapConfiguration, the class
        // MapTool.getConfigurationClass reports.
        return (MapConfiguration)tool.getConfiguration();
    }

    @Override
    protected MapConfiguration newConfiguration() {
        return new MapConfiguration();
    }

    @Override
    protected void configurationUpdated() {
        tool.update();
    }

    @Override
    protected void populate(MapConfiguration configuration) {
        configuration.setMappings(tableModel.getRows());
    }

    @Override
    protected void importConfiguration(MapConfiguration configuration) {
        // Rows come from ObjectUtils.copy of the mappings rather than from the configuration's own
        // list.
        tableModel.setRows(ObjectUtils.copy(configuration.getMappings()));
    }

}
