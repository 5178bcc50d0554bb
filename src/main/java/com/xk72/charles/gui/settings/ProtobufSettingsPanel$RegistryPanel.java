/*
 * Settings page for the descriptor registry. Its help text and table title come from the resource
 * bundle, and the registry table is hosted through a TableHelper. Registry changes take effect as
 * the model performs them, so save has nothing to write and returns true.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.helper.TableHelper;
import com.xk72.charles.gui.lib.table.ItemSink;

public class ProtobufSettingsPanel$RegistryPanel extends SettingsPanel {
    public ProtobufSettingsPanel$RegistryPanel() {
        super("Registry");
        setHelp(ctx.getBundle().getString("settings.protobuf.help"));

        ProtobufSettingsPanel$RegistryPanel$RegistryTableModel model = new ProtobufSettingsPanel$RegistryPanel$RegistryTableModel(this);
        TableHelper helper = new TableHelper<>(model);
        helper.setTitle(ctx.getBundle().getString("settings.protobuf.blurb"));
        helper.setRowRemover((ItemSink) null);
        helper.addTo(this);
    }

    public boolean save() {
        return true;
    }
}
