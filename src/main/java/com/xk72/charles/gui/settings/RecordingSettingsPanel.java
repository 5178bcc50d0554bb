/*
 * Holds the three recording tabs, each given this object as owner during field initialisation, and
 * returns them in limits, include, exclude order.
 */
package com.xk72.charles.gui.settings;

public class RecordingSettingsPanel {

    final LimitsPanel limitsPanel = new LimitsPanel(this);
    final ExcludePanel excludePanel = new ExcludePanel(this);
    final IncludePanel includePanel = new IncludePanel(this);

	public RecordingSettingsPanel() {
	}

	public final SettingsPanel[] getSettingsPanels() {
		return new SettingsPanel[] {
			limitsPanel,
			includePanel,
            excludePanel
		};
	}

}
