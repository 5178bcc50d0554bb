/*
 * Hands every byte that is read to the record parser, in the order read, so the parser sees
 * exactly what the caller consumes; the array form of read with no offset reaches the parser
 * through the three-argument override.
 */
package com.xk72.proxy.ssl;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Passes the bytes read to a record parser as well.
 */
public final class RecordingInputStream extends FilterInputStream {
  private final SSLRecordParser recordParser;

  public RecordingInputStream(InputStream in, SSLRecordParser recordParser) {
    super(in);
    this.recordParser = recordParser;
  }

  @Override
  public final int read() throws IOException {
    final int b = in.read();
    if (b >= 0) {
      recordParser.parseByte(b);
    }
    return b;
  }

  @Override
  public final int read(byte[] b, int off, int len) throws IOException {
    final int n = in.read(b, off, len);
    // An end of stream (-1) or a zero-length read passes nothing to the parser.
    if (n > 0) {
      recordParser.parseBytes(b, off, n);
    }
    return n;
  }
}
