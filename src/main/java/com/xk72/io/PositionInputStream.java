/*
 * Counts the bytes consumed from the wrapped stream, so getPosition is the offset of the next
 * byte. Reads and skips add what they consumed; mark saves the count, and reset puts it back along
 * with the wrapped stream's own reset.
 */
package com.xk72.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * Keeps the position of the next byte to be read, skipped bytes and mark and reset included.
 */
public final class PositionInputStream extends FilterInputStream {

	private long position;
	private long markPosition;

	public PositionInputStream(final InputStream in) {
		super(in);
	}

	public long getPosition() {
		return position;
	}

	@Override
	public int read() throws IOException {
		final int b = in.read();
		if (b >= 0) {
			position++;
		}
		return b;
	}

	@Override
	public int read(final byte[] b, final int off, final int len) throws IOException {
		final int n = in.read(b, off, len);
		// A result of -1 at end of stream must not lower the count, and 0 adds nothing.
		if (n > 0) {
			position += n;
		}
		return n;
	}

	@Override
	public long skip(final long n) throws IOException {
		final long skipped = in.skip(n);
		position += skipped;
		return skipped;
	}

	@Override
	public synchronized void mark(final int readlimit) {
		in.mark(readlimit);
		markPosition = position;
	}

	@Override
	public synchronized void reset() throws IOException {
		in.reset();
		// The wrapped stream is reset first, so a failing reset throws before the position
		// changes.
		position = markPosition;
	}

}
