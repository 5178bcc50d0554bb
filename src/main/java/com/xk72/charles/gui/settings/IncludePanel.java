/*
 * Recording tab that edits the location patterns whose traffic is recorded, held in a table and
 * exchanged with RecordingConfiguration through its record-hosts setting.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.config.RecordingConfiguration;
import com.xk72.charles.gui.helper.LocationsTableHelper;
import com.xk72.common.net.LocationMatchComparator;
import com.xk72.util.ObjectUtils;

import java.util.Collections;
import java.util.List;

class IncludePanel extends AbstractRecordingSettingsPanel {

	private final LocationsTableHelper includeTable;
    final RecordingSettingsPanel owner;

	IncludePanel(RecordingSettingsPanel pane) {
		super(pane, CharlesContext.getInstance().getBundle().getString("settings.recording.include.name"));
        this.owner = pane;

		setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.include.help"));

		includeTable = new LocationsTableHelper();
		includeTable.setTitle(ctx.getBundle().getString("settings.recording.include.blurb"));
		includeTable.addTo(IncludePanel.this);
	}

	@Override
	protected void getPanelConfiguration(RecordingConfiguration config) {
		// The table rows, in their displayed order, replace the record-hosts patterns.
		config.setRecordHosts(new LocationPatternConfiguration(includeTable.getModel().getRows()));
	}

	@Override
    protected void setPanelConfiguration(RecordingConfiguration config) {
        // Sorting happens on the list returned by ObjectUtils.copy rather than on the
        // configuration's own list, so the table opens in LocationMatchComparator order and a
        // later save writes that order back.
        List includedLocations = ObjectUtils.copy(config.getRecordHosts().getLocationPatterns());
        Collections.sort(includedLocations, new LocationMatchComparator());
		includeTable.getModel().setRows(includedLocations);
	}


}
