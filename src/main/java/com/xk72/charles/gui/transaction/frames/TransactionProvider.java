/*
 * Adapts a TransactionHolder to TransactionSource, reading the holder's transaction field on every
 * call so callers see its current value.
 */
package com.xk72.charles.gui.transaction.frames;

import com.xk72.charles.gui.transaction.actions.TransactionSource;
import com.xk72.charles.model.Transaction;

final class TransactionProvider implements TransactionSource {
	private TransactionHolder owner;
	
	TransactionProvider(TransactionHolder owner) {
		this.owner = owner;
	}
	
	@Override
	public final Transaction getTransaction() {
		return this.owner.transaction;
	}
}
