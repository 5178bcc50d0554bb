/*
 * Runs a given number of passes over the runner's transaction list on one pool thread. It uses its
 * own RepeatContext, so workers never share connections. Random pauses go between passes and
 * between transactions, never before the first of either.
 */
package com.xk72.charles.http2;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.ProxyException;

import java.io.IOException;

final class ThrottledWorker implements Runnable {
  private int iterations;
  private ThrottledTransactionRunner runner;

  ThrottledWorker(ThrottledTransactionRunner runner, int threadIterations) {
    this.runner = runner;
    this.iterations = threadIterations;
  }

  @Override
  public final void run() {
    // false marks the context as not single-transaction; the finally closes it even if a run
    // throws.
    final RepeatContext repeatContext = new RepeatContext(false);
    try {
      RandomDelay iterationDelay = new RandomDelay(runner.iterationDelayMin, runner.iterationDelayMax);
      RandomDelay transactionDelay = new RandomDelay(runner.transactionDelayMin, runner.transactionDelayMax);
      for (int j = 0; j < this.iterations; j++) {
        // With 2 passes of 3 transactions, this gives one pass delay and four transaction delays
        // in total.
        if (j > 0) {
          int delay = iterationDelay.nextDelay();
          // Zero or negative delays skip sleeping; an interrupt only cuts the current pause short.
          if (delay > 0) {
            try {
              Thread.sleep(delay);
            } catch (InterruptedException ignored) {
            }
          }
        }

        boolean firstTransaction = true;
        for (Transaction transaction : runner.transactions) {
          if (firstTransaction) {
            firstTransaction = false;
          } else {
            int delay = transactionDelay.nextDelay();
            if (delay > 0) {
              try {
                Thread.sleep(delay);
              } catch (InterruptedException ignored) {
              }
            }
          }

          // IOException and ProxyException are dropped, so one failed transaction does not stop
          // the remaining transactions or passes.
          try {
            runner.sendTransaction(transaction, repeatContext);
          } catch (IOException e) {
            //
          } catch (ProxyException e) {
            //
          }
        }
      }
    } finally {
      repeatContext.close();
    }
  }
}
