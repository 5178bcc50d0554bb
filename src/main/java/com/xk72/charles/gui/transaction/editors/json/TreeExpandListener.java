/*
 * Model listener that expands the parent of newly inserted nodes so they show in the tree table.
 * All other model events are ignored.
 */
package com.xk72.charles.gui.transaction.editors.json;

import com.xk72.charles.gui.lib.treetable.JTreeTable;

import javax.swing.SwingUtilities;
import javax.swing.event.TreeModelEvent;
import javax.swing.event.TreeModelListener;
import javax.swing.tree.TreePath;

final class TreeExpandListener implements TreeModelListener {
	final JTreeTable treeTable;

	TreeExpandListener(final JTreeTable treeTable) {
		this.treeTable = treeTable;
	}

	@Override
	public final void treeStructureChanged(TreeModelEvent e) {}
	@Override
	public final void treeNodesRemoved(TreeModelEvent e) {}
	@Override
	public final void treeNodesChanged(TreeModelEvent e) {}

	@Override
	public final void treeNodesInserted(TreeModelEvent e) {
		// The event's path leads to the parent that received the nodes, not to the nodes
		// themselves.
		final TreePath parentPath = new TreePath(e.getPath());

		// Expand the parent of the inserted nodes later on the event thread
		SwingUtilities.invokeLater(new TreeExpandRunnable(this, parentPath));
	}
}
