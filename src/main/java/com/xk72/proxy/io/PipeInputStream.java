/*
 * In-memory pipe in which a producer calls write while a consumer reads through the InputStream
 * methods. Data goes into a circular buffer that doubles when full instead of blocking the writer.
 * All state is guarded by the object's monitor; reads wait on it, and each state change calls
 * notifyAll. Buffered data is drained before end of stream, a write error or a timeout is
 * reported, while close discards it.
 */
package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.net.SocketTimeoutException;

public class PipeInputStream extends InputStream {
  private boolean writeClosed = false;
  private volatile boolean closed = false;
  private IOException writeError = null;

  private byte buffer[];
  /**
   * writePos -1 means empty; writePos equal to readPos, with writePos at least 0, means full.
   */
  private int writePos = -1, readPos = 0;
  private long readCount = 0;
  /**
   * readCount numbers each single-byte read; timeoutAt is the highest number that must time out.
   */
  private long timeoutAt = -1;

  public PipeInputStream() {
    this.buffer = new byte[28960];
  }

  public final synchronized void write(byte[] b, int off, int len) {
    if (writeError != null)
      throw sneakyThrow(new IOException("Pipe waiting to clear exception", writeError));

    if (writeClosed || closed)
      throw sneakyThrow(new IOException("Pipe closed"));

    for (int pos = 0; pos < len; ) {
      // When full, the buffer doubles: bytes before writePos stay at the front, and those from
      // readPos move to the end. Example: length 8 with both positions at 5 gives length 16 and
      // readPos 13.
      if (writePos == readPos) {
        byte tmp[] = new byte[buffer.length << 1];
        System.arraycopy(buffer, 0, tmp, 0, writePos);
        System.arraycopy(buffer, readPos, tmp, tmp.length - (buffer.length - readPos), (buffer.length - readPos));
        readPos = tmp.length - (buffer.length - readPos);
        assert readPos > writePos;
        buffer = tmp;
      }
      int size = 0;
      // size is the contiguous free run from writePos: the whole buffer when empty, up to the end
      // when the data lies behind it, or up to readPos when wrapped.
      if (writePos < 0) {
        writePos = readPos = 0;
        size = buffer.length;
      } else if (readPos < writePos) {
        size = buffer.length - writePos;
      } else if (writePos < readPos)
        size = readPos - writePos;

      if (size > len - pos)
        size = len - pos;
      System.arraycopy(b, off + pos, buffer, writePos, size);
      pos += size;
      writePos += size;
      if (writePos >= buffer.length)
        writePos = 0;
    }
    notifyAll();
  }

  /**
   * Once set, write refuses more data and read throws this error after the buffer drains.
   */
  public final synchronized void setWriteError(IOException error) {
    this.writeError = error;
  }

  /**
   * Times out only reads already started, since those hold numbers up to readCount; later reads
   * wait normally.
   */
  public final synchronized void markTimeout() {
    timeoutAt = readCount;
    notifyAll();
  }

  public final synchronized void closeWrite() {
    writeClosed = true;
    notifyAll();
  }

  /**
   * Discards buffered data, so waiting reads and later reads throw instead of returning it.
   */
  @Override
  public synchronized void close() {
    closed = true;
    writePos = -1;
    notifyAll();
  }

  @Override
  public synchronized int available() {
    if (writePos < 0) {
      return 0;
    } else if (writePos == readPos) {
      return buffer.length;
    } else if (writePos > readPos) {
      return writePos - readPos;
    } else {
      return (writePos + buffer.length) - readPos;
    }
  }

  public synchronized int read() throws IOException {
    readCount++;
    final long c = readCount;
    while (writePos < 0) {
      if (closed) {
        throw new IOException("Pipe closed");
      }
      if (writeError != null) {
        throw writeError;
      }
      if (writeClosed) {
        return -1;
      }
      if (timeoutAt >= c) {
        throw new SocketTimeoutException();
      }
      try {
        wait();
      } catch (InterruptedException ex) {
        throw new InterruptedIOException();
      }
    }

    int ret = buffer[readPos++] & 0xff;
    if (readPos >= buffer.length) {
      readPos = 0;
    }
    if (writePos == readPos) {
      writePos = -1;
    }
    return ret;
  }

  public synchronized int read(byte[] b, int off, int len) throws IOException {
    if (b == null) {
      throw new NullPointerException();
    } else if (off < 0 || len < 0 || len > b.length - off) {
      throw new IndexOutOfBoundsException();
    } else if (len == 0) {
      return 0;
    }
    int c;
    if ((c = read()) < 0) {
      return -1;
    }

    b[off] = (byte) c;
    int ret = 1;
    // Only the first byte may block; the rest takes just what is buffered, copying up to the wrap
    // point in each pass.
    while (writePos >= 0 && ret < len) {
      int size = 0;
      if (writePos > readPos) {
        size = writePos - readPos;
      } else {
        size = buffer.length - readPos;
      }

      if (size > len - ret) {
        size = len - ret;
      }
      System.arraycopy(buffer, readPos, b, off + ret, size);
      ret += size;
      readPos += size;
      if (readPos >= buffer.length) {
        readPos = 0;
      }
      if (writePos == readPos) {
        writePos = -1;
      }
    }
    return ret;
  }

  // Rethrows a checked exception without declaring it.
  @SuppressWarnings("unchecked")
  private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
    throw (T) thrown;
  }
}
