package com.xk72.charles.gui.navigator;

import com.xk72.charles.gui.session.trees.SelectionPreservingTreeModelEvent;

import javax.swing.JTree;
import javax.swing.event.TreeModelEvent;

/**
 * Tree model handler that ignores structure-change and node-removal events
 * which are meant to preserve the selection, so the tree selection is not cleared by them.
 */
final class SelectionPreservingTreeHandler extends JTree.TreeModelHandler {

	/**
	 * Inner-class handler of JTree; it must be created against the owning tree instance, hence the
	 * qualified super call.
	 */
	SelectionPreservingTreeHandler(NavigatorJTreeClosure $this) {
		$this.super();
	}

	@Override
	public final void treeStructureChanged(TreeModelEvent treemodelevent) {
		// Events of this subtype are dropped instead of being passed to JTree's default handling,
		// which is what keeps the selection.
		if (!(treemodelevent instanceof SelectionPreservingTreeModelEvent))
			super.treeStructureChanged(treemodelevent);
	}

	@Override
	public final void treeNodesRemoved(TreeModelEvent treemodelevent) {
		if (!(treemodelevent instanceof SelectionPreservingTreeModelEvent))
			super.treeNodesRemoved(treemodelevent);
	}
}
