/*
 * Lets callers obtain a Transaction from any implementing object.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.Transaction;

public interface TransactionSource {

  Transaction getTransaction();
}
