package com.xk72.charles.export;

import com.xk72.charles.model.Session;
import com.xk72.charles.model.TransactionCollector;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Base for exporters that write collected transactions to a stream. Subclasses
 * implement writeToStream() and receive the fully-collected transactions; the file-based
 * entry point opens a BufferedOutputStream and delegates.
 */
public abstract class AbstractStreamExporter extends AbstractSessionExporter implements SessionExporter {

	@Override
	public void writeToStream(final Session session, final OutputStream output) throws IOException {
		TransactionCollector tc = new TransactionCollector();
		session.accept(tc);
		writeToStream(tc, output);
	}

	@Override
	public final void writeToFile(final TransactionCollector tc, final File f) throws IOException {
		try (OutputStream output = new BufferedOutputStream(new FileOutputStream(f))) {
			writeToStream(tc, output);
		}
	}
}
