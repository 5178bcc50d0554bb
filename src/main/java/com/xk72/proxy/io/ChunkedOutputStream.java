/*
 * Encodes everything written into HTTP/1.1 chunked transfer coding on the wrapped stream: each
 * write call becomes one chunk, and close appends the terminating zero-length chunk once before
 * closing.
 */
package com.xk72.proxy.io;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class ChunkedOutputStream extends FilterOutputStream {
  private static final byte[] CRLF = "\r\n".getBytes();
  private static final byte[] LAST_CHUNK = "0\r\n\r\n".getBytes();
  private boolean finished = false;

  public ChunkedOutputStream(OutputStream out) {
    super(out);
  }

  public final void write(int b) throws IOException {
    write(new byte[]{(byte) b});
  }

  public final void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  /**
   * The chunk size is the hex length of this call, so writing 300 bytes emits 12c, CRLF, the 300
   * data bytes, then CRLF.
   */
  public final void write(byte[] b, int off, int len) throws IOException {
    String hexLen = Long.toHexString(len);
    out.write(hexLen.getBytes());
    out.write(CRLF);
    out.write(b, off, len);
    out.write(CRLF);
  }

  public final void flush() throws IOException {
    super.flush();
  }

  public final void close() throws IOException {
    if (!finished) {
      out.write(LAST_CHUNK);
      finished = true;
    }
    super.close();
  }
}
