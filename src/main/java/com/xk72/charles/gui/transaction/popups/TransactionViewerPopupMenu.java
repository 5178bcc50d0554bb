/*
 * Builds the right-click menu for a transaction viewer from whatever was clicked, then adds the
 * base transaction menu entries. A table cell with a value offers copying its text, plus Base64
 * decoding when the value is a String. A text component offers copy and decode on the component
 * itself. Any other source gets only the base entries.
 */
package com.xk72.charles.gui.transaction.popups;

import com.xk72.charles.gui.session.popups.TransactionPopupMenu;
import com.xk72.charles.gui.transaction.actions.Base64DecodeAction;
import com.xk72.charles.gui.transaction.actions.CopyToClipboardAction;
import com.xk72.charles.model.Transaction;

import java.awt.Component;
import java.awt.Point;
import java.awt.event.MouseEvent;

import javax.swing.JTable;
import javax.swing.text.JTextComponent;

import org.eclipse.jdt.annotation.NonNull;

public class TransactionViewerPopupMenu extends TransactionPopupMenu {

	public TransactionViewerPopupMenu(@NonNull Transaction transaction) {
		super(transaction, null, null, null);
	}

	@Override
	protected void prepare(MouseEvent event) {
		Component source = (Component) event.getSource();

		if (source instanceof JTable) {
			JTable table = (JTable) source;
			Point p = event.getPoint();
			int row = table.rowAtPoint(p);
			int col = table.columnAtPoint(p);
			// rowAtPoint and columnAtPoint return -1 outside any cell, so a click on empty table
			// area adds no cell entries.
			if (row >= 0 && col >= 0) {
				Object value = table.getValueAt(row, col);
				if (value != null) {
					add(new CopyToClipboardAction.Text(value.toString()));
					if (value instanceof String) {
						add(new Base64DecodeAction.Text((String)value, source));
					}
					addSeparator();
				}
			}
		} else if (source instanceof JTextComponent) {
			add(new CopyToClipboardAction.TextComponent((JTextComponent) source));
			add(new Base64DecodeAction.TextComponent((JTextComponent) source));
			addSeparator();
		}
		super.prepare(false);
	}

}
