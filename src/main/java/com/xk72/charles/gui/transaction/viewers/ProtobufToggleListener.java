/*
 * Shows the selector's protobuf options while PROTOBUF is selected in its combo and hides them
 * otherwise, repacking the enclosing dialog so it fits.
 */
package com.xk72.charles.gui.transaction.viewers;

import java.awt.Dialog;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.SwingUtilities;

final class ProtobufToggleListener implements ItemListener {

	private ContentTypeSelector selector;

	ProtobufToggleListener(final ContentTypeSelector selector) {
		this.selector = selector;
	}

	@Override
	public final void itemStateChanged(final ItemEvent ie) {
		// Swing sends DESELECTED for the old item and SELECTED for the new one, so switching away
		// from PROTOBUF hides the controls on its DESELECTED event.
		if ((ie.getItem() != null) && (ie.getItem().equals(TransactionViewer$ViewerContentType.PROTOBUF))) {
			final var visible = ie.getStateChange() == ItemEvent.SELECTED;
			// Skipping an unchanged visibility avoids a needless repack.
			if (selector.protobufOptions.isControlsVisible() != visible) {
				selector.protobufOptions.setControlsVisible(visible);
				// Null when the combo is not inside a Dialog, in which case nothing is repacked.
				final var d = (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, selector.typeCombo);
				if (d != null)
					d.pack();
			}
		}
	}

}
