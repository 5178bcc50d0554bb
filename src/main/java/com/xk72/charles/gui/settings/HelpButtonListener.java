/*
 * Opens a HelpJDialog for whichever panel the SettingsDialog currently shows, titled with that
 * panel's title plus " Help" and owned by the settings dialog.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.HelpJDialog;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class HelpButtonListener implements ActionListener {
	private SettingsDialog dialog;

	HelpButtonListener(SettingsDialog dialog) {
		this.dialog = dialog;
	}

	@Override
	public final void actionPerformed(ActionEvent actionEvent) {
		SettingsPanel panel = dialog.getCurrentPanel();
		String help = panel.getHelp();
		// A panel whose help is null or empty still gets a dialog, which shows a fixed fallback
		// sentence instead.
		if (help == null || help.length() == 0) {
			help = "No help is available.";
		}

		HelpJDialog dialog = new HelpJDialog(this.dialog, panel.getTitle() + " Help");
		dialog.setBody(help);
		dialog.setVisible(true);
	}
}
