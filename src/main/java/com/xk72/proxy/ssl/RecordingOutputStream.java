/*
 * Output stream that forwards bytes to the wrapped stream and feeds the same bytes to an
 * SSLRecordParser, so outgoing TLS records are parsed as they are sent.
 */
package com.xk72.proxy.ssl;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;

public final class RecordingOutputStream extends FilterOutputStream {

  private final SSLRecordParser recordParser;

  public RecordingOutputStream(OutputStream out, SSLRecordParser recordParser) {
    super(out);
    this.recordParser = recordParser;
  }

  public final void write(int b) throws IOException {
    out.write(b);
    // Parsing follows the write, so a failed write throws before the parser sees the byte.
    recordParser.parseByte(b);
  }

  @Override
  public final void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  @Override
  public final void write(byte[] b, int o, int i) throws IOException {
    out.write(b, o, i);
    recordParser.parseBytes(b, o, i);
  }

}
