/*
 * Settings page for the local-mapping tool. The mappings appear in an add/remove/reorder table
 * whose rows open a MapLocalFormPanel for editing. importConfiguration loads the table from the
 * configuration, populate writes the table rows back, and configurationUpdated tells the tool to
 * update.
 */
package com.xk72.charles.tools;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.helper.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.table.ObjectTableModel;
import com.xk72.charles.gui.settings.SettingsFormPanelTableRowEditor;
import com.xk72.charles.gui.tools.EnabledToolSettingsPanel;
import com.xk72.util.ObjectUtils;

class MapLocalSettingsPanel extends EnabledToolSettingsPanel<MapLocalConfiguration> {

    private final MapLocalMappingTableModel tableModel;
    final MapLocalTool tool;

    MapLocalSettingsPanel(MapLocalTool mapLocalTool, String name) {
        super(name, CharlesContext.getInstance().getBundle().getString("tools.MapLocal.blurb"));
        this.tool = mapLocalTool;
        setHelp(ctx.getBundle().getString("tools.MapLocal.help"));

        tableModel = new MapLocalMappingTableModel(this);
        AddRemoveUpDownTableHelper<MapLocalMapping> tableHelper = new AddRemoveUpDownTableHelper<>(new ObjectTableModel<>(tableModel));
        // The editor gets a supplier rather than a single form; each call of the supplier makes a
        // new MapLocalFormPanel anchored to this panel.
        tableHelper.setEditor(SettingsFormPanelTableRowEditor.create(() -> new MapLocalFormPanel(this)));
        tableHelper.addTo(this);
        pMode.register(tableHelper);
    }

    @Override
    protected MapLocalConfiguration getConfiguration() {
        // The tool's configuration is cast to MapLocalConfiguration, the class
        // MapLocalTool.getConfigurationClass reports.
        return (MapLocalConfiguration)tool.getConfiguration();
    }

    @Override
    protected MapLocalConfiguration newConfiguration() {
        return new MapLocalConfiguration();
    }

    @Override
    protected void configurationUpdated() {
        tool.update();
    }

    @Override
    protected void populate(MapLocalConfiguration configuration) {
        configuration.setMappings(tableModel.getRows());
    }

    @Override
    protected void importConfiguration(MapLocalConfiguration configuration) {
        // The table is filled from ObjectUtils.copy of the mappings rather than from the
        // configuration's own list.
        tableModel.setRows(ObjectUtils.copy(configuration.getMappings()));
    }

}
