/*
 * Returns the bytes of prefix before those of the wrapped stream, with available and skip also
 * counting the unread prefix.
 */
package com.xk72.proxy.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public final class PrefixedInputStream extends FilterInputStream {
  private final byte[] prefix;
  private int prefixPos = 0;

  public PrefixedInputStream(byte[] prefix, InputStream input) {
    super(input);
    this.prefix = prefix;
  }

  public final int available() throws IOException {
    return super.available() + prefix.length - prefixPos;
  }

  public final long skip(long n) throws IOException {
    // Skips within the prefix first: with 5 prefix bytes at position 3 and n 10, it takes 2 from
    // the prefix and 8 from the wrapped stream.
    final long p = Math.max(0, Math.min(n, prefix.length - prefixPos));
    prefixPos += (int) p;
    return p + super.skip(n - p);
  }

  public final int read() throws IOException {
    if (prefixPos < prefix.length)
      return prefix[prefixPos++] & 0xff;
    else
      return super.read();
  }

  public final int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  public final int read(byte[] b, int off, int len) throws IOException {
    int n;
    // A call that finds prefix bytes returns only those, so a single read never spans both the
    // prefix and the stream.
    if ((n = prefix.length - prefixPos) > 0) {
      if (len < n)
        n = len;
      System.arraycopy(prefix, prefixPos, b, off, n);
      prefixPos += n;
      return n;
    } else {
      return super.read(b, off, len);
    }
  }
}
