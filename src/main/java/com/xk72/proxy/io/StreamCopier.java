/*
 * Copies an input stream to an output stream in a task handed to BackgroundTasks.execute by start.
 * Copying runs until end of stream, an IOException or stop. The copy loop updates volatile fields
 * that other threads poll: lastActivityTime drives the idle waits, error holds the failure, and
 * finished marks the end of run.
 */
package com.xk72.proxy.io;

import com.xk72.common.util.BackgroundTasks;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class StreamCopier implements Runnable {
  private static final Logger log = LoggerFactory.getLogger("com.xk72.proxy.io.StreamCopier");

  private final InputStream input;
  private final OutputStream output;

  private volatile IOException error;
  private volatile int bytesCopied;
  private volatile boolean running;
  private volatile boolean finished;
  private volatile long lastActivityTime;

  public StreamCopier(InputStream input, OutputStream output) {
    this.input = input;
    this.output = output;
  }

  public final synchronized void start() {
    this.running = true;
    this.finished = false;
    BackgroundTasks.execute(this);
  }

  public void run() {
    try {
      if (log.isTraceEnabled()) log.trace(this + " starting");

      byte[] buf = new byte[28960];

      lastActivityTime = System.currentTimeMillis();
      bytesCopied = 0;

      while (running) {
        int n;
        // Flushes after a short read or when nothing more is available, so small exchanges pass on
        // at once while full buffers are batched.
        boolean flush = (n = input.read(buf, 0, 28960)) < 28960 || input.available() == 0;
        if (n < 0) {
          break;
        }

        if (log.isTraceEnabled())
          log.trace(this + " READ: " + n + ": " + new String(buf, 0, n));

        output.write(buf, 0, n);
        bytesCopied += n;

        if (flush) output.flush();
        // Subclass hook, called after each chunk is written, with the running total.
        onData(buf, n, bytesCopied);

        lastActivityTime = System.currentTimeMillis();
      }
    } catch (final IOException e) {
      error = e;
    } finally {
      // Output is flushed even after an error, and a failure of that flush is ignored.
      try {
        output.flush();
      } catch (IOException e) {
        // swallow
      }
    }
    synchronized (this) {
      running = false;
      finished = true;
      notifyAll();

      if (log.isTraceEnabled()) log.trace(this + " ended");
    }
  }

  /**
   * Only clears the flag checked between reads; a read that is already blocked is not interrupted.
   */
  public final void stop() {
    this.running = false;
  }

  /**
   * Sleeps until 250 ms pass with no copied data or the copy stops, then returns the last activity
   * time; an interrupt ends the wait early.
   */
  public final long awaitIdleTime() {
    try {
      long t;
      while (running && (t = idleMillis()) < 250) {
        Thread.sleep(250 - t);
      }
    } catch (InterruptedException e) {
    }
    return lastActivityTime;
  }

  /**
   * Waits for data copied at or after time, then for 250 ms of quiet after it; returns early if
   * the copy stops.
   */
  public final void awaitActivitySince(long time) {
    try {
      while (running) {
        long t = idleMillis();
        if (lastActivityTime < time) {
          Thread.sleep(250);
        } else if (t < 250) {
          Thread.sleep(250 - t);
        } else {
          return;
        }
      }
    } catch (InterruptedException e) {
    }
  }

  private long idleMillis() {
    return System.currentTimeMillis() - lastActivityTime;
  }

  public final boolean isIdleSince(long time) {
    if (lastActivityTime <= time) {
      return true;
    }
    return false;
  }

  protected void onData(byte[] b, int size, int totalSize) {
  }

  /**
   * Also true before run has begun, since finished is only set at the end of run.
   */
  public final boolean isAlive() {
    if (!finished) {
      return true;
    }
    return false;
  }

  public final IOException getError() {
    return error;
  }
}
