package com.xk72.proxy.io;

import com.xk72.proxy.Fields;

import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;

/**
 * The stream a message is written to: it writes headers and strings in the form HTTP/1 sends
 * them, and counts the bytes written.
 */
public class CountingOutputStream extends FilterOutputStream {
  protected long count = 0;

  public CountingOutputStream(OutputStream out) {
    super(out);
  }

  /**
   * Writes the header as it is sent and returns it with the number of bytes it took.
   *
   * @param onlyStream whether only the header goes now, with a body after it; HTTP/1 needs no
   *        telling
   */
  public FieldsWithOffset writeHeaders(Fields headers, boolean onlyStream) throws IOException {
    byte[] bytes = headers.toByteArray();
    write(bytes);
    return new FieldsWithOffset(headers, bytes.length);
  }

  public void writeString(String str) throws IOException {
    write(str.getBytes(StandardCharsets.ISO_8859_1));
  }

  /**
   * Marks the end of the body; HTTP/1 needs nothing to be sent for it.
   */
  public void markBodySent() {
  }

  public void write(int b) throws IOException {
    out.write(b);
    count++;
  }

  public void write(byte[] b) throws IOException {
    write(b, 0, b.length);
  }

  public void write(byte[] b, int off, int len) throws IOException {
    out.write(b, off, len);
    count += len;
  }
}
