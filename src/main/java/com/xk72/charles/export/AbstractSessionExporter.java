package com.xk72.charles.export;

import com.xk72.charles.model.Session;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStream;
import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Template base for exporters that write an entire Session to a destination. The
 * file-based path opens a BufferedOutputStream and delegates to writeSession.
 */
public abstract class AbstractSessionExporter implements Exporter {

	@Override
	public final void writeToFile(final Session session, final File f) throws IOException {
		try (OutputStream output = new BufferedOutputStream(new FileOutputStream(f))) {
			writeToStream(session, output);
		}
	}

	/**
	 * Default filename format - charles + yyyyMMddHHmm timestamp + the exporter-specific extension.
	 */
	public final String generateFileName() {
		return new SimpleDateFormat("'charles'yyyyMMddHHmm'." + getFileExtension() + "'").format(new Date());
	}
}
