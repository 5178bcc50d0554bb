/*
 * Replays the selected transactions repeatedly across a thread pool. The iteration count is split
 * as evenly as possible over threadCount workers, and each worker runs whole passes over the
 * transaction list with random pauses. Settings must be applied through the setters before runAll,
 * since workers read the delay fields when they start. When a recording session is set, each event
 * carries an accessor for that session as an attribute.
 */
package com.xk72.charles.http2;

import com.xk72.charles.model.FixedSessionAccessor;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Session;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyTransaction;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class ThrottledTransactionRunner extends TransactionRunner {
  private int iterations = 1;
  private int threadCount = 1;
  /**
   * Delays are in milliseconds; ThrottledWorker reads them directly, which is why they are
   * package-visible.
   */
  int transactionDelayMin = 0, transactionDelayMax = 0, iterationDelayMin = 0, iterationDelayMax = 0;
  private Session recordingSession;

  public ThrottledTransactionRunner(ModelNode[] selection) {
    super(selection);
  }

  public final void setRecordingSession(Session recordingSession) {
    this.recordingSession = recordingSession;
  }

  @Override
  public final void runAll() {
    if (!transactions.isEmpty()) {
      // threadCount must be at least 1, because newFixedThreadPool rejects zero or negative sizes.
      ExecutorService pool = Executors.newFixedThreadPool(threadCount);
      try {
        int minIterations = iterations / threadCount;
        int fromMaxIterations = iterations % threadCount;
        for (int i = 0; i < threadCount; i++) {
          // The first iterations % threadCount workers get one extra pass. For 10 iterations on 3
          // threads, thread 0 runs 4 and threads 1 and 2 run 3 each. For 2 iterations on 4
          // threads, threads 2 and 3 get 0 and are never submitted.
          int threadIterations = minIterations + (i < fromMaxIterations ? 1 : 0);
          if (threadIterations > 0) {
            pool.execute(new ThrottledWorker(this, threadIterations));
          }
        }
      } finally {
        // shutdown does not wait: runAll returns at once while the queued workers keep running.
        pool.shutdown();
      }
    }
  }

  @Override
  protected final void addRecordingAttribute(Transaction transaction, ProxyTransaction proxyTransaction, ProxyEvent event) {
    super.addRecordingAttribute(transaction, proxyTransaction, event);

    // Only set when a recording session was chosen; otherwise the base attribute alone applies.
    if (recordingSession != null) {
      event.setAttribute("com.xk72.charles.ProxyManager.RECORDING_LISTENER", new FixedSessionAccessor(recordingSession));
    }
  }

  public final void setThreadCount(int threadCount) {
    this.threadCount = threadCount;
  }

  public final void setIterations(int iterations) {
    this.iterations = iterations;
  }

  public final void setIterationDelayMin(int iterationDelayMin) {
    this.iterationDelayMin = iterationDelayMin;
  }

  public final void setIterationDelayMax(int iterationDelayMax) {
    this.iterationDelayMax = iterationDelayMax;
  }

  public final void setTransactionDelayMin(int transactionDelayMin) {
    this.transactionDelayMin = transactionDelayMin;
  }

  public final void setTransactionDelayMax(int transactionDelayMax) {
    this.transactionDelayMax = transactionDelayMax;
  }
}
