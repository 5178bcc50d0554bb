/*
 * Reads a chunked body by alternating between a hex size line and at most that many data bytes,
 * with `remaining` tracking the current chunk and `finished` set once the zero-size chunk and its
 * trailer are consumed. Lines are read one byte at a time from the underlying stream, so nothing
 * after the trailer's blank line is taken. Single-byte reads and skips all go through read(byte[],
 * int, int).
 */
package com.xk72.proxy.io;

import java.io.EOFException;
import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Reads the body of a message sent with chunked transfer coding: the chunk sizes, extensions
 * and trailer are read and dropped, and the stream ends after the last chunk without reading
 * past it.
 */
public final class ChunkedInputStream extends FilterInputStream {
  /**
   * Bytes of data left in the current chunk; 0 means the next read must first read a size line.
   */
  private long remaining = 0;
  /**
   * Once true, every read returns -1 without touching the underlying stream.
   */
  private boolean finished = false;

  public ChunkedInputStream(InputStream in) {
    super(in);
  }

  public final int read() throws IOException {
    byte[] b = new byte[1];
    // The & 0xff keeps a data byte of 0xFF from being returned as the end marker -1.
    return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
  }

  public final int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  public final int read(byte[] b, int off, int len) throws IOException {
    if (finished) {
      return -1;
    }
    if (remaining == 0) {
      // A size line of "1a;name=x" gives 26.
      remaining = readChunkSize();
      if (remaining == 0) {
        // The last chunk: skip the trailer up to its blank line.
        while (!readLine().isEmpty()) {
        }
        finished = true;
        return -1;
      }
    }
    // Reading no more than the chunk's remainder keeps the CRLF after the data from reaching the
    // caller; the cast is safe because the minimum is at most len.
    int n = in.read(b, off, (int) Math.min(len, remaining));
    if (n < 0) {
      throw new EOFException("EOF in chunked body");
    }
    remaining -= n;
    // Consuming the CRLF now means the next call starts exactly at a size line.
    if (remaining == 0) {
      readLine();
    }
    return n;
  }

  public final int available() throws IOException {
    // Counts only the current chunk, so this is 0 between chunks even when more bytes are buffered
    // below.
    return finished ? 0 : (int) Math.min(remaining, in.available());
  }

  public final long skip(long n) throws IOException {
    // Skipped bytes are read and dropped through read, so chunk framing is kept; for n of 0
    // nothing is read and 0 is returned.
    byte[] buffer = new byte[(int) Math.min(n, 8192)];
    long total = 0;
    int r;
    while (total < n && (r = read(buffer, 0, (int) Math.min(buffer.length, n - total))) > 0) {
      total += r;
    }
    return total;
  }

  public final boolean markSupported() {
    return false;
  }

  private long readChunkSize() throws IOException {
    String line = readLine();
    int end = line.indexOf(';');
    try {
      // Only the hex digits before any ';' extension count, trimmed: "A ;ext" gives 10.
      return Long.parseLong((end < 0 ? line : line.substring(0, end)).trim(), 16);
    } catch (NumberFormatException e) {
      throw new IOException("Invalid chunk size: " + line);
    }
  }

  /**
   * Every CR is dropped wherever it appears, and the line ends at LF; an end of stream before the
   * LF throws.
   */
  private String readLine() throws IOException {
    StringBuilder sb = new StringBuilder();
    int c;
    while ((c = in.read()) != '\n') {
      if (c < 0) {
        throw new EOFException("EOF in chunked body");
      }
      if (c != '\r') {
        sb.append((char) c);
      }
    }
    return sb.toString();
  }
}
