/*
 * Reads HTTP header blocks and raw lines from a byte stream, adding a growable pushback buffer and
 * its own mark/reset. While a mark is set, every byte returned by read is copied into markBuffer.
 * unread removes bytes from that record, and reset pushes the recorded bytes back. readHeaders
 * relies on this so that an empty or failed parse leaves the stream where it began, and
 * readUntilNewline uses unread to return bytes it read past a newline.
 */
package com.xk72.proxy.io;

import com.xk72.io.ByteCountingInputStream;
import com.xk72.io.Unwrappable;
import com.xk72.proxy.http.HttpFields;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.PushbackInputStream;
import java.io.UnsupportedEncodingException;
import java.util.Arrays;

/**
 * Rudimentary reading of HTTP header fields.
 */
public class HttpHeaderReader extends PushbackInputStream implements Unwrappable, LineReader {
  private boolean skipLeadingBlankLines = false;
  private byte[] lineBuffer;

  private byte[] markBuffer = null;
  /**
   * Count of bytes recorded since mark; -1 means no mark is set, so reads are not recorded.
   */
  private int markPos = -1;

  public HttpHeaderReader(InputStream in) {
    super(in, 1024);
  }

  @Override
  public final InputStream unwrap() {
    return in;
  }

  public final boolean hasBufferedData() {
    // Pushed-back bytes sit in buf from pos to the end, so any gap means unread data is pending.
    if (pos != buf.length) {
      return true;
    } else {
      return false;
    }
  }

  /**
   * Consumes all pending pushed-back bytes at once, bypassing read, so they are not added to a
   * mark record.
   */
  public final byte[] drainBuffer() {
    int n;
    if ((n = buf.length - pos) > 0) {
      byte[] dat = new byte[n];
      System.arraycopy(buf, pos, dat, 0, n);
      pos += n;
      return dat;
    } else {
      return new byte[0];
    }
  }

  public HttpFields readHeaders(boolean strict) throws IOException {
    // Reuses a counting stream already in the chain; otherwise it wraps this reader so that size
    // and timing are still counted.
    ByteCountingInputStream stm = ByteCountingInputStream.findCounting(this);
    LineReader reader = this;
    if (stm == null) {
      CountingLineReader counting = new CountingLineReader(this);
      reader = counting;
      stm = counting;
    }
    stm.resetAll();
    markDefault();

    try {
      HttpFields fields = readHeaderBlock(strict, stm, reader);
      // Re-marking after a non-empty parse leaves nothing for the finally reset to push back, so
      // the header bytes stay consumed. An empty result or an exception instead returns every byte
      // read since the first mark.
      if (!fields.isEmpty())
        markDefault();

      final long tt = stm.getFirstReadTime();
      // A negative first-read time falls back to the counter's start time.
      if (tt < 0) {
        fields.setReceiveTime(stm.getStartTime());
      } else {
        fields.setReceiveTime(tt);
      }

      fields.setRawSize(stm.getBytesRead());
      return fields;
    } finally {
      reset();
    }
  }

  private HttpFields readHeaderBlock(boolean strict, ByteCountingInputStream stm, LineReader reader) {
    try {
      if (skipLeadingBlankLines) {
        skipLeadingBlankLines = false;
        int c, b;
        boolean first = true;
        try {
          while (true) {
            // End of stream on the very first byte is an error; after some blank lines it gives
            // empty fields instead.
            if ((c = reader.read()) < 0) {
              if (first)
                throw new java.io.EOFException("EOF reading HTTP headers");
              return new HttpFields();
            } else {
              first = false;
            }
            b = (byte) (0xff & c);
            if (b == '\r' || b == '\n') {
              // Each CR or LF resets the counter, so the counts start at the first non-blank byte.
              stm.resetAll();
            } else {
              reader.unread(c);
              break;
            }
          }
        } finally {
          stm.markStart();
        }
      }

      HttpFields fields = new HttpFields();
      fields.read(reader, strict);

      return fields;
    } catch (IOException e) {
      // Rethrown unchecked; readHeaders declares IOException, so its callers still see it.
      throw sneakyThrow(e);
    }
  }

  public final String readLine() throws IOException {
    int n;
    if ((n = readLineIntoBuffer()) < 0) {
      return null;
    } else {
      // Strips a trailing LF and one CR before it: the 9-byte line Host: a plus CR LF yields 7
      // bytes. A lone trailing CR is kept.
      if (n > 0 && lineBuffer[n - 1] == '\n') {
        if (--n > 0 && lineBuffer[n - 1] == '\r') {
          n--;
        }
      }
      return new String(lineBuffer, 0, n, "ISO-8859-1");
    }
  }

  public final String readLineWithTerminator() throws IOException {
    int n;
    if ((n = readLineIntoBuffer()) < 0) {
      return null;
    } else {
      return new String(lineBuffer, 0, n, "ISO-8859-1");
    }
  }

  /**
   * Returns the length of the next line including its terminator, or -1 only when the stream ends
   * before any byte. A final line without an LF is returned as it is.
   */
  private int readLineIntoBuffer() throws IOException {
    if (lineBuffer == null) {
      lineBuffer = new byte[128];
    }

    int total = 0;
    while (true) {
      int remaining = lineBuffer.length - total;
      int n;
      if ((n = readUntilNewline(lineBuffer, total, remaining)) < 0) {
        if (total == 0) {
          return -1;
        } else {
          return total;
        }
      } else if (n < remaining) {
        return total + n;
      } else if (lineBuffer[lineBuffer.length - 1] == '\n') {
        return lineBuffer.length;
      } else {
        lineBuffer = Arrays.copyOf(lineBuffer, lineBuffer.length + 128);
        total += n;
      }
    }
  }

  /**
   * Reads in pieces of at most 128 bytes and stops after the first LF, pushing back the rest. For
   * example, a 10-byte read with LF at index 3 returns 4 and unreads 6, and unread also drops
   * those 6 from the mark record.
   */
  public final int readUntilNewline(byte[] buf, int off, int len) throws IOException {
    int total = 0;
    while (true) {
      int n;
      if ((n = read(buf, off, Math.min(128, len - total))) < 0) {
        if (total == 0)
          return -1;
        else
          return total;
      }
      for (int j = 0; j < n; j++) {
        total++;
        if (buf[off + j] == '\n') {
          unread(buf, off + j + 1, n - (j + 1));
          return total;
        }
      }
      if (total == len)
        return total;
      off += n;
    }
  }

  public void setSkipLeadingBlankLines() {
    skipLeadingBlankLines = true;
  }

  public static String stripLineEnding(String line) {
    if (line.endsWith("\r\n"))
      return line.substring(0, line.length() - 2);
    else if (line.endsWith("\r") || line.endsWith("\n"))
      return line.substring(0, line.length() - 1);
    else
      return line;
  }

  public static byte[] toLatin1Bytes(String s) {
    try {
      return s.getBytes("ISO-8859-1");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  /**
   * Maps each char back to its byte and decodes those bytes again in charset, for text that was
   * first read as ISO-8859-1.
   */
  public static String recode(String s, String charset) throws UnsupportedEncodingException {
    return new String(toLatin1Bytes(s), charset);
  }

  public final void readFully(byte[] b, int off, int len) throws IOException {
    if (len < 0) {
      throw new IndexOutOfBoundsException();
    }
    int n, pos = 0;
    while (pos < len) {
      if ((n = read(b, off + pos, len - pos)) < 0) {
        throw new EOFException();
      }
      pos += n;
    }
  }

  public static String fromLatin1Bytes(byte[] s) {
    try {
      return new String(s, "ISO-8859-1");
    } catch (java.io.UnsupportedEncodingException e) {
      throw new IllegalStateException(e.getMessage());
    }
  }

  // Manual marks and resets

  public final synchronized void markDefault() {
    mark(-1);
  }

  @Override
  public synchronized void mark(int readlimit) {
    if (readlimit <= 0) {
      readlimit = 4096;
    }
    if (markBuffer == null || markBuffer.length < readlimit) {
      markBuffer = new byte[readlimit];
      markPos = 0;
    } else {
      markPos = 0;
    }
  }

  @Override
  public synchronized void reset() {
    try {
      if (markPos < 0) {
        throw new IOException("No valid mark point established.");
      }
      if (markPos > 0) {
        this.unread(markBuffer, 0, markPos);
      }
      markPos = -1;
      // Buffers grown past the default size are dropped, so one large header block does not keep
      // its buffer alive.
      if (markBuffer.length > 4096) {
        markBuffer = null;
      }
    } catch (IOException e) {
      throw sneakyThrow(e);
    }
  }

  @Override
  public long skip(long n) throws IOException {
    if (n <= 0) {
      return 0;
    }
    long remaining = n;
    byte[] tmp = new byte[1024];
    while (remaining > 0) {
      int n2;
      if ((n2 = read(tmp, 0, (int) (Math.min(1024, remaining)))) < 0)
        break;
      remaining -= n2;
    }
    return n - remaining;
  }

  @Override
  public int read(byte[] b) throws IOException {
    return read(b, 0, b.length);
  }

  @Override
  public int read(byte[] b, int off, int len) throws IOException {
    if (in == null) {
      throw new IOException("Stream closed");
    } else if (b == null) {
      throw new NullPointerException();
    } else if (off < 0 || len < 0 || len > b.length - off) {
      throw new IndexOutOfBoundsException();
    }

    int n;
    if (len == 0) {
      n = 0;
    } else {
      int avail;
      // Pending pushed-back bytes are served alone, without topping up from the wrapped stream, so
      // fewer than len bytes may return.
      if ((avail = buf.length - pos) > 0) {
        if (len < avail) {
          n = len;
        } else {
          n = avail;
        }
        System.arraycopy(buf, pos, b, off, n);
        pos += n;
      } else {
        n = super.read(b, off, len);
      }
    }
    if (n > 0 && ensureMarkCapacity(n)) {
      System.arraycopy(b, off, markBuffer, markPos, n);
      markPos += n;
    }
    return (n);
  }

  @Override
  public int read() throws IOException {
    int n;
    if ((n = super.read()) >= 0 && ensureMarkCapacity(1)) {
      markBuffer[markPos] = (byte) n;
      markPos++;
    }
    return n;
  }

  private boolean ensureMarkCapacity(int newSize) {
    if (markPos < 0) {
      return false;
    } else {
      if (markPos + newSize > markBuffer.length) {
        byte nb[] = new byte[markBuffer.length << 1]; // double size
        System.arraycopy(markBuffer, 0, nb, 0, markPos);
        markBuffer = nb;
      }
      return true;
    }
  }

  @Override
  public void unread(int b) throws IOException {
    // read had recorded this byte, so the record shrinks by one. It never goes below zero, because
    // bytes read before the mark were not recorded.
    if (markPos > 0) {
      markPos--;
    }
    reserveUnreadSpace(1);
    super.unread(b);
  }

  @Override
  public void unread(byte[] b) throws IOException {
    unread(b, 0, b.length);
  }

  @Override
  public void unread(byte[] b, int off, int len) throws IOException {
    if (markPos >= 0) {
      markPos -= len;
      if (markPos < 0)
        markPos = 0;
    }
    reserveUnreadSpace(len);
    super.unread(b, off, len);
  }

  /**
   * PushbackInputStream fills buf backward from pos. When len exceeds pos, this builds an array at
   * least double the size and at least 128 long, doubling until len fits in front of the pending
   * bytes, which move to its end. Example: length 1024, pos 10 and len 50 give a 2048-byte array
   * holding the 1014 pending bytes from index 1034.
   */
  private void reserveUnreadSpace(int len) {
    if (len > pos) {
      int remaining = buf.length - pos;
      int n = buf.length << 1;
      if (n < 128) {
        n = 128;
      }
      int pos = n - remaining;
      while (len > pos) {
        n <<= 1;
        pos = n - remaining;
      }
      byte[] tmp = new byte[n];
      System.arraycopy(buf, this.pos, tmp, pos, remaining);
      this.buf = tmp;
      this.pos = pos;
    }
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
