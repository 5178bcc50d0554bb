/*
 * Opens a Sequence Settings dialog around a new settings panel, owned by the window that is active
 * when the action fires.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.gui.settings.SequenceSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.Dialog;
import java.awt.Frame;
import java.awt.KeyboardFocusManager;
import java.awt.Window;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SequenceSettingsAction implements ActionListener {
	final public void actionPerformed(ActionEvent event) {
		SequenceSettingsPanel panel = new SequenceSettingsPanel();
		SettingsDialog dialog;
		Window window = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow();

		// SettingsDialog takes either a Frame or a Dialog owner, so the active window is cast to
		// whichever applies; any window that is not a Frame is passed as a Dialog.
		if(window instanceof Frame) {
			dialog = new SettingsDialog((Frame)window, "Sequence Settings", panel);
		} else {
			dialog = new SettingsDialog((Dialog)window, "Sequence Settings", panel);
		}

		dialog.setVisible(true);
	}
}
