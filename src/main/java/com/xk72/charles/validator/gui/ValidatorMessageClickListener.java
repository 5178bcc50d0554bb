/*
 * Turns a double-click on the first column of the overview's tree table into a selection of the
 * matching place in the response body. When the clicked row's node holds a ValidatorMessage and
 * the overview has current nodes, it asks ValidatorOverview.findHit for a hit on the first node
 * and hands that hit to the node selector.
 */
package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.lib.treetable.DefaultTreeTableNode;
import com.xk72.charles.gui.session.NodeSelector;
import com.xk72.charles.validator.ValidatorMessage;
import com.xk72.charles.validator.ValidatorTransaction;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ValidatorMessageClickListener extends MouseAdapter {
	private ValidatorOverview overview;
	private NodeSelector session;

	ValidatorMessageClickListener(ValidatorOverview overview, NodeSelector session) {
		this.overview = overview;
		this.session = session;
	}

	@Override
	public final void mouseClicked(MouseEvent e) {
		// Clicks that an earlier listener already consumed are ignored.
		if (e.isConsumed())
			return;

		if (e.getClickCount() == 2) {
			int row = overview.treeTable.rowAtPoint(e.getPoint());
			int column = overview.treeTable.columnAtPoint(e.getPoint());
			if (column == 0) {
				DefaultTreeTableNode message = (DefaultTreeTableNode) overview.treeTable.getModel()
						.getValueAt(row, 0);
				if (message.getUserObject() != null
						&& message.getUserObject() instanceof ValidatorMessage) {
					ValidatorMessage vmsg = (ValidatorMessage) message.getUserObject();
					if (overview.currentNodes != null) {
						// Only the first current node is used, and the cast requires it to be a
						// ValidatorTransaction.
						ValidatorTransaction node = (ValidatorTransaction) overview.currentNodes[0];
						ModelNodeHit hit = ValidatorOverview.findHit(node, vmsg);
						session.select(hit);
					}
				}
				// Any double-click in column 0 is consumed, even when the row held no message, so
				// later listeners do not act on it.
				e.consume();
			}
		}
	}
}
