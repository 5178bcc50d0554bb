/*
 * Copies a column's actual width into its preferred width during a user resize, then saves the
 * table's column state.
 */
package com.xk72.charles.gui.lib.table;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.table.TableColumn;

final class ColumnWidthListener implements PropertyChangeListener {

	private MemoryJTable table;
	private TableColumn column;

	ColumnWidthListener(final MemoryJTable table, final TableColumn column) {
		this.table = table;
		this.column = column;
	}

	public final void propertyChange(final PropertyChangeEvent evt) {
		// Width changes while resizingColumns is false are ignored, so only widths set during a
		// resize are kept.
		if(table.resizingColumns && evt.getPropertyName().equals("width")) {
			column.setPreferredWidth(column.getWidth());
			table.syncColumnStates();
		}
	}
}
