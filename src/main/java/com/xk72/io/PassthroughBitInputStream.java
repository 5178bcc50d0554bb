/*
 * Supplies BitInputStream's bytes by reading the wrapped stream directly, so bit reads and
 * byte-level reads consume the same stream; close closes it.
 */
package com.xk72.io;

import java.io.IOException;
import java.io.InputStream;

public final class PassthroughBitInputStream extends BitInputStream {

	public PassthroughBitInputStream(final InputStream in) {
		super(in);
	}

	@Override
	public final int read() throws IOException {
		return this.in.read();
	}

	@Override
	public final int read(final byte[] buf, final int off, final int len) throws IOException {
		return this.in.read(buf, off, len);
	}

	@Override
	public final void close() throws IOException {
		this.in.close();
	}

}
