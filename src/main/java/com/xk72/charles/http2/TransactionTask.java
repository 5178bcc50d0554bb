/*
 * Sends one transaction on a runner's pool thread through the shared RepeatContext. Failures are
 * swallowed so they never reach the executor.
 */
package com.xk72.charles.http2;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyException;

import java.io.IOException;

final class TransactionTask implements Runnable {
  private Transaction transaction;
  private RepeatContext repeatContext;
  private TransactionRunner transactionRunner;

  TransactionTask(TransactionRunner transactionRunner, Transaction transaction, RepeatContext repeatContext) {
    this.transactionRunner = transactionRunner;
    this.transaction = transaction;
    this.repeatContext = repeatContext;
  }

  @Override
  public final void run() {
    // Only IOException and ProxyException are caught; runtime exceptions still end this task.
    try {
      transactionRunner.sendTransaction(transaction, repeatContext);
    } catch (IOException e) {
      //
    } catch (ProxyException e) {
      //
    }
  }
}
