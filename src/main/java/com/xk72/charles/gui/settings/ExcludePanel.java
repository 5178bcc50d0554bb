/*
 * Recording tab that edits the location patterns to leave out of recording, shown in a table and
 * exchanged with RecordingConfiguration through its ignore-hosts setting.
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

class ExcludePanel extends AbstractRecordingSettingsPanel {

	private final LocationsTableHelper excludeTable;
    final RecordingSettingsPanel owner;

	ExcludePanel(RecordingSettingsPanel pane) {
		super(pane, CharlesContext.getInstance().getBundle().getString("settings.recording.exclude.name"));
        this.owner = pane;
		setHelp(CharlesContext.getInstance().getBundle().getString("settings.recording.exclude.help"));

		excludeTable = new LocationsTableHelper();
		excludeTable.setTitle(ctx.getBundle().getString("settings.recording.exclude.blurb"));
		excludeTable.addTo(ExcludePanel.this);
	}

	@Override
	protected void getPanelConfiguration(RecordingConfiguration config) {
		// The table rows, in their displayed order, replace the ignore-hosts patterns.
		config.setIgnoreHosts(new LocationPatternConfiguration(excludeTable.getModel().getRows()));
	}

	@Override
    protected void setPanelConfiguration(RecordingConfiguration config) {
		// The sort below works on the list returned by ObjectUtils.copy, not on the
		// configuration's own list, so the table opens in LocationMatchComparator order and a
		// later save writes that order back.
		List excludedLocations = ObjectUtils.copy(config.getIgnoreHosts().getLocationPatterns());
        Collections.sort(excludedLocations, new LocationMatchComparator());
		excludeTable.getModel().setRows(excludedLocations);
	}


}
