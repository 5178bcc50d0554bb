/*
 * Enables the button only while the table has a selected row. It checks once a selection change
 * finishes and ignores adjusting events.
 */
package com.xk72.charles.tools.rewrite;

import javax.swing.JButton;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class SelectionButtonListener implements ListSelectionListener {
	private JButton button;
	private RulesTableHolder tableHolder;

	 SelectionButtonListener(RulesTableHolder tableHolder, JButton button) {
		this.tableHolder = tableHolder;
		this.button = button;
	}

	public final void valueChanged(ListSelectionEvent event) {
		if (!event.getValueIsAdjusting())
			button.setEnabled(tableHolder.getTable().getSelectedRow() != -1);
	}
}
