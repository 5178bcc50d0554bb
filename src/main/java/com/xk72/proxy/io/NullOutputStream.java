package com.xk72.proxy.io;

import java.io.OutputStream;

/**
 * Drops everything written to it.
 */
public final class NullOutputStream extends OutputStream {
  public final void write(int b) {
  }

  public final void write(byte[] b, int off, int len) {
  }
}
