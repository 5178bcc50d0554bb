/*
 * Expands one tree path in the listener's tree table when run on the event thread.
 */
package com.xk72.charles.gui.transaction.editors.json;

import javax.swing.tree.TreePath;

final class TreeExpandRunnable implements Runnable {
	private TreePath path;
    private TreeExpandListener listener;

	TreeExpandRunnable(TreeExpandListener listener, TreePath path) {
		this.listener = listener;
		this.path = path;
	}

	@Override
	public final void run() {
		this.listener.treeTable.getTree().expandPath(this.path);
	}
}
