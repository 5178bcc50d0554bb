/*
 * Enables a panel while its item source is selected and disables it when deselected.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.gui.lib.EnableAwareJPanel;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class PanelEnableListener implements ItemListener {
	
	PanelEnableListener(final EnableAwareJPanel panel) {
		super();
		this.panel = panel;
	}

	private EnableAwareJPanel panel;

	@Override
	public final void itemStateChanged(final ItemEvent ie) {
		// Any state change other than SELECTED disables the panel.
		final boolean isEnabled = ie.getStateChange() == ItemEvent.SELECTED;
	    this.panel.setEnabled(isEnabled);
	}

}
