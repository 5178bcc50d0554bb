/*
 * On any state change, if the settings panel's mode control is disabled, the right side is
 * replaced with an empty panel using the form layout.
 */
package com.xk72.charles.tools.rewrite;

import com.xk72.charles.gui.utils.FormUtils;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class SettingsModeListener implements ChangeListener {
	private RewriteTool$MySettingsPanel panel;

	 SettingsModeListener(RewriteTool$MySettingsPanel panel) {
		this.panel = panel;
	}

	public final void stateChanged(ChangeEvent event) {
		if (!panel.pMode.isEnabled())
			panel.showRightPanel(new JPanel(FormUtils.createLayout()));
	}
}
