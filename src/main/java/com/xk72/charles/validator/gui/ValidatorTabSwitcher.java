package com.xk72.charles.validator.gui;

import com.xk72.charles.gui.transaction.tabs.TransactionViewerTabs;

import javax.swing.JTabbedPane;

/**
 * Transaction tabs of the validator frame; refreshes the frame's selection
 * when the tabs report a change.
 */
final class ValidatorTabSwitcher extends TransactionViewerTabs {
	/**
	 * Set once in the constructor; every tab change calls back into this frame.
	 */
	private ValidatorTransactionViewFrame viewFrame;

	ValidatorTabSwitcher(ValidatorTransactionViewFrame viewFrame, JTabbedPane tabbedPane) {
		super(tabbedPane);
		this.viewFrame = viewFrame;
	}

	@Override
	protected final void onTabsChanged() {
		viewFrame.refreshSelection();
	}
}
