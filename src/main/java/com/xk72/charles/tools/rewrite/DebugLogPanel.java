/*
 * Tool panel, titled from the settings panel, holding one debug checkbox: updateState returns its
 * selection and isEnabledFor sets it.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.JCheckBox;

class DebugLogPanel extends com.xk72.charles.gui.tools.ToolEnablePanel {
	private final JCheckBox debugCheckBox = new JCheckBox("Debug in Error Log");

	DebugLogPanel(RewriteTool$MySettingsPanel settingsPanel) {
		super(settingsPanel.getTitle(), 1);
		panel.add(debugCheckBox);
	}

	public final boolean updateState() {
		return debugCheckBox.isSelected();
	}

	public final void isEnabledFor(boolean configEnabled) {
		debugCheckBox.setSelected(configEnabled);
	}
}
