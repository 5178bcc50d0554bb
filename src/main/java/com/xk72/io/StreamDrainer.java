/*
 * Reads a stream to its end on a background task, discarding the data, then closes it, swallowing
 * any IOException. Instances come only from drainInBackground.
 */
package com.xk72.io;

import java.io.IOException;
import java.io.InputStream;

import com.xk72.common.util.BackgroundTasks;

public final class StreamDrainer implements Runnable {

	public static void drainInBackground(final InputStream inputStream) {
		BackgroundTasks.execute(new StreamDrainer(inputStream));
	}

	private final InputStream stream;

	private StreamDrainer(final InputStream inputStream) {
		this.stream = inputStream;
	}

	@Override
	public final void run() {
		try {
			final byte[] buf = new byte[8192];
			try {
				for (int bytesRead = this.stream.read(buf); bytesRead != -1; bytesRead = this.stream.read(buf)) {
					// just drain this
				}
			} finally {
				// Sits in finally so the stream is closed even when a read fails.
				this.stream.close();
			}
		} catch (final IOException e) {
			// ignore
		}
	}

}
