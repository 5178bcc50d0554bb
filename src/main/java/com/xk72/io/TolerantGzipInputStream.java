/*
 * Decompresses gzip data but treats a truncated input as a normal end: an EOFException from the
 * array read becomes a -1 return.
 */
package com.xk72.io;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;

public final class TolerantGzipInputStream extends GZIPInputStream {

	public TolerantGzipInputStream(final InputStream in) throws IOException {
		super(in);
	}

	@Override
	public final int read(final byte[] buf, final int off, final int len) throws IOException {
		try {
			return super.read(buf, off, len);
		} catch (final EOFException e) {
			return -1;
		}
	}

}
