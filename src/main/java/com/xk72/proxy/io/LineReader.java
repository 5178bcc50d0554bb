/*
 * Line- and byte-level reading with pushback, implemented by HttpHeaderReader and
 * CountingLineReader so header parsing can run over either.
 */
package com.xk72.proxy.io;

import java.io.IOException;

public interface LineReader {
  public String readLine() throws IOException;

  public String readLineWithTerminator() throws IOException;

  public int read() throws IOException;

  public int read(byte[] b, int off, int len) throws IOException;

  public void unread(int b) throws IOException;

  public void unread(byte[] b, int off, int len) throws IOException;
}
