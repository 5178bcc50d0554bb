/*
 * Button action that opens the descriptor registry settings in a modal dialog owned by the panel's
 * enclosing dialog, then has the panel reload its message types once that dialog closes.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.settings.ProtobufSettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.Dialog;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.SwingUtilities;

final class DescriptorRegistryOpener implements ActionListener {
	
	final ProtobufOptionsPanel panel;
	
	DescriptorRegistryOpener(final ProtobufOptionsPanel panel) {
		this.panel = panel;
	}

	@Override
	public final void actionPerformed(final ActionEvent ae) {
		// May be null when the registry button is not inside a Dialog.
		final var parent = (Dialog) SwingUtilities.getAncestorOfClass(Dialog.class, panel.registryButton);
		final var dialog = new SettingsDialog(parent, "Descriptor Registry", new ProtobufSettingsPanel().getRegistryPanels());
		dialog.setModal(true);
		// A ParentCloseListener calls the panel's refreshMessageTypes when this dialog reports
		// windowClosed.
		dialog.addWindowListener(new ParentCloseListener(this));
		dialog.setVisible(true);
	}

}
