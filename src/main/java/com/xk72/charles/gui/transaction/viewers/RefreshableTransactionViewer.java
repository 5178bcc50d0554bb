/*
 * A TransactionViewer with separate entry points for showing a transaction and for refreshing it.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.model.Transaction;

public interface RefreshableTransactionViewer extends TransactionViewer {
	
	public void showTransaction(final Transaction transaction);
	
	public void refreshTransaction(final Transaction transaction);
	
}
