/*
 * Action that removes one column from an ExtensibleSessionSequenceTableModel.
 */
package com.xk72.charles.gui.lib.table;

import com.xk72.charles.gui.session.tables.ExtensibleSessionSequenceTableModel;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class MemoryJTableClosure4x3 extends AbstractAction {

	final ExtensibleSessionSequenceTableModel tableModel;
	final int column;
	final HeaderMouseListener headerListener;

	MemoryJTableClosure4x3(final HeaderMouseListener headerListener, final String name, final ExtensibleSessionSequenceTableModel tableModel, final int column) {
		super(name);
		this.headerListener = headerListener;
		this.tableModel = tableModel;
		this.column = column;
	}

	public void actionPerformed(final ActionEvent e) {
		// Uses the index fixed when the action was built, so it must still name the same column
		// when the action runs.
		tableModel.removeColumn(column);
	}

}
