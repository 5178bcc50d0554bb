/*
 * Menu action that clears the sort keys of the header listener's row sorter.
 */
package com.xk72.charles.gui.lib.table;

import java.awt.event.ActionEvent;
import java.util.Collections;

import javax.swing.AbstractAction;
import javax.swing.RowSorter;

class MemoryJTableClosure4x1 extends AbstractAction {

	final HeaderMouseListener headerListener;

	MemoryJTableClosure4x1(final HeaderMouseListener headerListener, final String name) {
		super(name);
		this.headerListener = headerListener;
	}

	public void actionPerformed(final ActionEvent e) {
		// An empty key list leaves the rows unsorted, in model order.
		headerListener.sorter.setSortKeys(Collections.<RowSorter.SortKey>emptyList());
	}

}
