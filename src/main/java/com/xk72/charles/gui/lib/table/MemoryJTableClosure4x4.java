/*
 * Action that clears the saved column layout of the header listener's table through
 * MemoryJTable.resetColumns.
 */
package com.xk72.charles.gui.lib.table;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MemoryJTableClosure4x4 extends AbstractAction {

	final HeaderMouseListener headerListener;

	MemoryJTableClosure4x4(final HeaderMouseListener headerListener, final String name) {
		super(name);
		this.headerListener = headerListener;
	}

	public void actionPerformed(final ActionEvent e) {
		headerListener.table.resetColumns();
	}

}
