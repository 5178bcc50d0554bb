/*
 * Passes writes straight to the wrapped stream, but close only flushes it, so the underlying
 * stream stays open after this wrapper is closed.
 */
package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class FlushOnCloseOutputStream extends FilterOutputStream {
  public FlushOnCloseOutputStream(OutputStream out) {
    super(out);
  }

  @Override
  public final void write(int b) throws IOException {
    out.write(b);
  }

  @Override
  public final void write(byte[] b) throws IOException {
    out.write(b);
  }

  /**
   * Overridden because FilterOutputStream's default write forwards an array one byte at a time.
   */
  @Override
  public final void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
  }

  @Override
  public final void flush() throws IOException {
    out.flush();
  }

  @Override
  public final void close() throws IOException {
    flush();
  }
}
