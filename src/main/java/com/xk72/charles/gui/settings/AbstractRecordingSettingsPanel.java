/*
 * Shared base for the recording settings tabs: it supplies the recording section of the
 * configuration and implements import and export by fanning out to the three sibling panels held
 * by the owning RecordingSettingsPanel, so exporting or importing from any one tab covers the
 * whole recording configuration.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.RecordingConfiguration;

abstract class AbstractRecordingSettingsPanel extends AbstractImportExportSettingsPanel<RecordingConfiguration> {

	final RecordingSettingsPanel owner;

	AbstractRecordingSettingsPanel(RecordingSettingsPanel tabbedPane, String name) {
		super(name);
		this.owner = tabbedPane;
	}

	@Override
	protected RecordingConfiguration getConfiguration() {
		return ctx.getConfiguration().getRecordingConfiguration();
	}

	@Override
	protected RecordingConfiguration newConfiguration() {
		return new RecordingConfiguration();
	}

	@Override
	protected void configurationUpdated() {

	}

	@Override
	public RecordingConfiguration getExportConfiguration() {
		// Starts from a fresh configuration and lets each sibling write its own settings: limits,
		// ignore hosts, then record hosts.
		RecordingConfiguration config = newConfiguration();
		owner.limitsPanel.getPanelConfiguration(config);
		owner.excludePanel.getPanelConfiguration(config);
		owner.includePanel.getPanelConfiguration(config);

		return config;
	}

	@Override
	public void setImportedConfiguration(RecordingConfiguration config) {
		owner.limitsPanel.setPanelConfiguration(config);
		owner.excludePanel.setPanelConfiguration(config);
		owner.includePanel.setPanelConfiguration(config);
	}

}
