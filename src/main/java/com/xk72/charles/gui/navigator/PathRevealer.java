/*
 * Runnable that TreeNavigator.selectObject posts to the Swing event thread to expand the ancestors
 * of one path, select it alone and scroll it into view.
 */
package com.xk72.charles.gui.navigator;

import javax.swing.tree.TreePath;

final class PathRevealer implements Runnable {

	private TreePath path;
	private TreeNavigator navigator;

	PathRevealer(TreeNavigator navigator, TreePath path) {
		this.navigator = navigator;
		this.path = path;
	}

	@Override
	public final void run() {
		navigator.tree.makeVisible(path);
		navigator.tree.setSelectionPath(path);
		navigator.tree.scrollPathToVisible(path);
	}
}
