/*
 * Adds byte counting to an HttpHeaderReader by routing line reads and pushbacks through the
 * inherited counter.
 */
package com.xk72.proxy.io;

import com.xk72.io.ByteCountingInputStream;

import java.io.IOException;

public final class CountingLineReader extends ByteCountingInputStream implements LineReader {
  public CountingLineReader(HttpHeaderReader underlying) {
    super(underlying);
  }

  public final String readLine() throws IOException {
    String s = ((HttpHeaderReader) in).readLineWithTerminator();
    // Lines are decoded as ISO-8859-1, one char per byte, so the string length is the byte count;
    // -1 is passed at end of stream.
    recordRead(s == null ? -1 : s.length());
    return s != null ? HttpHeaderReader.stripLineEnding(s) : null;
  }

  public final String readLineWithTerminator() throws IOException {
    String s = ((HttpHeaderReader) in).readLineWithTerminator();
    recordRead(s == null ? -1 : s.length());
    return s;
  }

  public final void unread(int b) throws IOException {
    ((HttpHeaderReader) in).unread(b);
    // Pushed-back bytes come off the count because they are counted again when re-read.
    bytesRead -= 1;
  }

  public final void unread(byte[] b, int off, int len) throws IOException {
    ((HttpHeaderReader) in).unread(b, off, len);
    bytesRead -= len;
  }
}
