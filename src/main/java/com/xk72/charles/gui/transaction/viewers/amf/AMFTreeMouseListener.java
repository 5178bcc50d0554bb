/*
 * Mouse handling for AMF tree tables. It opens the transaction popup menu on the platform's popup
 * trigger. On a double click it either passes a column 2 cell to
 * ColumnSortMouseListener.handleClick or, in column 1, follows an AMF reference to its target node
 * through the model's findPath.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.amf.AMFObject;
import com.xk72.amf.AMFReference;
import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.table.ColumnSortMouseListener;
import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.lib.NamedValue;
import com.xk72.charles.model.Transaction;

import java.awt.Point;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.tree.TreePath;

public final class AMFTreeMouseListener extends MouseAdapter {
	private final AMFTreeModel treeModel;
	private final Transaction transaction;

	public AMFTreeMouseListener(final AMFTreeModel treeModel, final Transaction transaction) {
		this.treeModel = treeModel;
		this.transaction = transaction;
	}

	@Override
	public final void mousePressed(final MouseEvent e) {
		// The popup trigger is checked on both press and release because platforms differ in which
		// of the two events reports it.
		if (e.isPopupTrigger()) {
			final TransactionViewerPopupMenu menu = new TransactionViewerPopupMenu(this.transaction);
			menu.show(e);
		}
	}

	@Override
	public final void mouseReleased(final MouseEvent e) {
		if (e.isPopupTrigger()) {
			final TransactionViewerPopupMenu menu = new TransactionViewerPopupMenu(this.transaction);
			menu.show(e);
		}
	}

	@Override
	public final void mouseClicked(final MouseEvent e) {
		// The cast requires this listener to be registered on a JTreeTable.
		final JTreeTable table = (JTreeTable) e.getSource();
		if (e.getClickCount() == 2) {
			final Point p = e.getPoint();
			final int row = table.rowAtPoint(p);
			final int col = table.columnAtPoint(p);
			if (col == 2) {
				final Object value = table.getValueAt(row, col);
				ColumnSortMouseListener.handleClick(value, p, table);
			} else
			if (col == 1) {
				// The node is read from column 0 of the clicked row and unwrapped from NamedValue
				// if needed.
				Object node = table.getValueAt(row, 0);
				if (node instanceof NamedValue) {
					node = ((NamedValue) node).getValue();
				}
				if (node instanceof AMFReference) {
					final AMFObject target;
					if ((target = ((AMFReference) node).getTarget()) != null) {
						final TreePath path;
						if ((path = this.treeModel.findPath(target)) != null) {
							// The parent path is expanded so the target row exists before it is
							// selected and scrolled into view. A reference that is unresolved or
							// not found in the tree is reported as an error instead.
							table.getTree().expandPath(path.getParentPath());
							table.getTree().setSelectionPath(path);
							table.scrollRectToVisible(table.getTree().getPathBounds(path));
						} else {
							CharlesContext.getInstance().error("Failed to find reference source for this node");
						}
					} else {
						CharlesContext.getInstance().error("This reference has no source");
					}
				}
			}
		}
	}
}
