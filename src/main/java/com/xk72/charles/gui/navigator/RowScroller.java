/*
 * Runnable holding one row index that, when run, scrolls the TreeRowNavigator's tree until that
 * row is visible.
 */
package com.xk72.charles.gui.navigator;

final class RowScroller implements Runnable {

	private int row;
	private TreeRowNavigator navigator;

	RowScroller(TreeRowNavigator navigator, int row) {
		this.navigator = navigator;
		this.row = row;
	}

	@Override
	public final void run() {
		navigator.tree.scrollRowToVisible(row);
	}
}
