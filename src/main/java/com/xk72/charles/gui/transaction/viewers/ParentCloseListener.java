/*
 * When the descriptor registry dialog closes, asks the opener's options panel to refresh its
 * message types.
 */
package com.xk72.charles.gui.transaction.viewers;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ParentCloseListener extends WindowAdapter {

	private DescriptorRegistryOpener opener;

	ParentCloseListener(final DescriptorRegistryOpener opener) {
		super();
		this.opener = opener;
	}

	@Override
	public final void windowClosed(final WindowEvent we) {
		opener.panel.refreshMessageTypes();
	}

}
