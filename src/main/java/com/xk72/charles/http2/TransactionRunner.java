/*
 * Replays captured transactions, dispatching each one by protocol. runAll sends every transaction
 * concurrently on a small pool, with one RepeatContext that all of them share. A background
 * completion task receives the pool and the context. Subclasses reuse the transaction list and
 * sendTransaction with their own scheduling.
 */
package com.xk72.charles.http2;

import com.xk72.charles.model.AmfRpcComparator;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.common.util.BackgroundTasks;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.RemoteServerClosedConnectionException;
import com.xk72.proxy.http2.Http2Fields;

import java.io.InterruptedIOException;
import java.net.SocketException;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class TransactionRunner extends BaseTransactionRunner {
  protected final List<Transaction> transactions;

  /**
   * Used by the single-transaction constructor, whose one-element list is immutable and is never
   * sorted.
   */
  private TransactionRunner(List<Transaction> transactions) {
    this.transactions = transactions;
  }

  public TransactionRunner(Transaction transaction) {
    this(Collections.singletonList(transaction));
  }

  public TransactionRunner(ModelNode[] selection) {
    TransactionCollector collector = new TransactionCollector();
    collector.collectNodes(selection);

    List<Transaction> transactions = collector.getTransactions();
    // The collected list is sorted with AmfRpcComparator before storage, so runAll submits
    // transactions in that order.
    Collections.sort(transactions, new AmfRpcComparator());
    this.transactions = transactions;
  }

  public final int getTransactionCount() {
    return transactions.size();
  }

  /**
   * Run all the given transactions.
   */
  public void runAll() {
    if (!transactions.isEmpty()) {
      // At most 4 threads: 1 transaction uses 1 thread, and 10 transactions use 4.
      ExecutorService pool = Executors.newFixedThreadPool(Math.min(4, transactions.size()));
      try {
        // A lone transaction marks the shared context as single-transaction.
        final RepeatContext repeatContext = new RepeatContext(transactions.size() == 1);
        for (final Transaction transaction : transactions) {
          pool.execute(new TransactionTask(this, transaction, repeatContext));
        }

        BackgroundTasks.submit(new RepeatCompletionTask(pool, repeatContext));
      } finally {
        // Already-queued tasks still run after shutdown; only new submissions are refused.
        pool.shutdown();
      }
    }
  }

  protected final ProxyEvent sendTransaction(Transaction transaction, RepeatContext repeatContext) throws ProxyException, RemoteServerClosedConnectionException, InterruptedIOException, SocketException {
    // The header type decides the path: Http2Fields go through the HTTP/2 sender, and any other
    // header goes through the HTTP/1 sender.
    if (transaction.getRequestHeader() instanceof Http2Fields) {
      return sendHttp2Transaction(transaction, repeatContext);
    } else {
      return sendHttp1Transaction(transaction, repeatContext);
    }
  }
}
