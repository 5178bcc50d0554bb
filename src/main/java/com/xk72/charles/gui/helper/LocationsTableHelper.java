/*
 * Table helper for a list of location patterns, shown through a LocationsTableModel wrapped in an
 * ObjectTableModel. Its title comes from a resource string. Rows go through a
 * SettingsFormPanelTableRowEditor that builds a LocationFormPanel over this helper's table with
 * the chosen mode.
 */
package com.xk72.charles.gui.helper;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.table.LocationsTableModel;
import com.xk72.charles.gui.lib.table.ObjectTableModel;
import com.xk72.charles.gui.settings.SettingsFormPanelTableRowEditor;
import com.xk72.common.net.LocationPattern;

import java.util.ArrayList;
import java.util.List;

public class LocationsTableHelper extends TableHelper<LocationPattern>
{    static final LocationsTableHelper$Mode defaultMode;

    public LocationsTableHelper() {
        this(new ArrayList<LocationPattern>(), LocationsTableHelper.defaultMode);
    }

    public LocationsTableHelper(final List<LocationPattern> list) {
        this(list, LocationsTableHelper.defaultMode);
    }

    public LocationsTableHelper(final List<LocationPattern> list, final LocationsTableHelper$Mode locationsTableHelper$Mode) {
        super(new ObjectTableModel<LocationPattern>(new LocationsTableModel(list)));
        this.setTitle(CharlesContext.getInstance().getBundle().getString("lib.LocationsTableHelper.blurb"));
        // The supplier builds a new form panel each time it is called.
        this.setRowRemover(SettingsFormPanelTableRowEditor.create(() -> new LocationsTableHelper$LocationFormPanel(this.getTable(), locationsTableHelper$Mode)));
    }

    static {
        defaultMode = LocationsTableHelper$Mode.PROTOCOL_HOST_PORT_PATH;
    }

}
