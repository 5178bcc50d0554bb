/*
 * Adapts a transaction popup menu to TransactionSource, so callers read the menu's transaction
 * each time getTransaction is called.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.gui.transaction.actions.TransactionSource;
import com.xk72.charles.model.Transaction;

final class MenuTransactionSource implements TransactionSource {

	private TransactionPopupMenu menu;
	
	MenuTransactionSource(TransactionPopupMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public final Transaction getTransaction() {
		return menu.transaction;
	}
}
