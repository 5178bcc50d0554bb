/*
 * Counts bytes read or skipped through a wrapped stream and records the times of the first and
 * latest reads, plus a start time that can be reset. findCounting locates such a counter beneath
 * other wrappers that implement Unwrappable.
 */
package com.xk72.io;

import java.io.FilterInputStream;
import java.io.IOException;
import java.io.InputStream;

public class ByteCountingInputStream extends FilterInputStream {

	/**
	 * Follows unwrap() from the given stream until it reaches a counting stream; returns null once
	 * a stream is neither counting nor Unwrappable, including a null argument.
	 */
	@SuppressWarnings("resource")
	public static ByteCountingInputStream findCounting(final InputStream inputStream) {
		InputStream stream = inputStream;
		while (!(stream instanceof ByteCountingInputStream)) {
			if (stream instanceof Unwrappable) {
				stream = ((Unwrappable)stream).unwrap();
			} else {
				break;
			}
		}
		
		return (stream instanceof ByteCountingInputStream) ? (ByteCountingInputStream)stream : null;
	}
	
	protected long bytesRead = 0;
	private long firstReadTime = -1;
	private long lastReadTime = -1;
	private long startTime = System.currentTimeMillis();
	
	public ByteCountingInputStream(InputStream inputStream) {
		super(inputStream);
	}
	
	/**
	 * Adds only positive counts, so end of stream (-1) and empty reads still update the read times
	 * without changing bytesRead.
	 */
	protected final void recordRead(int i) {
		if (i > 0) {
			bytesRead += i;
		}
		lastReadTime = System.currentTimeMillis();
		if (firstReadTime < 0) {
			firstReadTime = lastReadTime;
		}
	}

	@Override
	public long skip(long n) throws IOException {
		long bytesSkipped = in.skip(n);
		// Skipped bytes count as read, but the read times are left as they were.
		bytesRead += bytesSkipped;
		return bytesSkipped;
	}

	@Override
	public int read() throws IOException {
		int i = in.read();
		recordRead(i < 0 ? -1 : 1);
		return i;
	}

	@Override
	public int read(byte[] b) throws IOException {
		int i = in.read(b);
		recordRead(i);
		return i;
	}

	@Override
	public int read(byte[] b, int off, int len) throws IOException {
		int i = in.read(b, off, len);
		recordRead(i);
		return i;
	}

	public final long getBytesRead() { return bytesRead; }
	public final void resetBytesRead() { bytesRead = 0; }
	public final long getFirstReadTime() { return firstReadTime; }
	public final long getLastReadTime() { return lastReadTime; }
	public final void resetFirstReadTime() { firstReadTime = -1; }

	public final void resetAll() {
		bytesRead = 0;
		firstReadTime = -1;
		markStart();
	}

	/**
	 * The time counting started: at creation, at {@link #resetAll()} or at {@link #markStart()}.
	 */
	public final long getStartTime() { return startTime; }
	public final void markStart() { startTime = System.currentTimeMillis(); }

}
