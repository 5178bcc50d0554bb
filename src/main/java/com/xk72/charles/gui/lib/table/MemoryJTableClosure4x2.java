/*
 * Action that shows a form dialog asking for a column type, chosen from
 * ExtensibleSessionSequenceTableModel.ColumnType, and a header text; HeaderDialogListener receives
 * this action and both fields to act on the entries.
 */
package com.xk72.charles.gui.lib.table;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.session.tables.ExtensibleSessionSequenceTableModel;
import com.xk72.charles.gui.utils.FormUtils;
import com.xk72.charles.gui.utils.ResultListDialogs;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JComboBox;
import javax.swing.JLabel;
import javax.swing.JPanel;
import javax.swing.JTextField;

class MemoryJTableClosure4x2 extends AbstractAction {

	final ExtensibleSessionSequenceTableModel tableModel;
	final HeaderMouseListener headerListener;

	MemoryJTableClosure4x2(final HeaderMouseListener headerListener, final String name, final ExtensibleSessionSequenceTableModel tableModel) {
		super(name);
		this.headerListener = headerListener;
		this.tableModel = tableModel;
	}

	public void actionPerformed(final ActionEvent e) {
		final JPanel panel = new JPanel();
		panel.setLayout(FormUtils.createFormLayout());

		panel.add(new JLabel("Type"));

		// The combo lists every ColumnType constant.
		final JComboBox combo = new JComboBox(ExtensibleSessionSequenceTableModel.ColumnType.values());
		panel.add(combo);

		panel.add(new JLabel("Header"));

		final JTextField header = new JTextField();
		panel.add(header);

		// The dialog is parented to the main frame; the listener reaches tableModel through this
		// action.
		ResultListDialogs.showDialog("Details", panel, new HeaderDialogListener(this, combo, header), CharlesFrame.getMainFrame());
	}

}
