/*
 * Body sink that streams written bytes into a file opened without append, replacing any earlier
 * content; close releases the file handle.
 */
package com.xk72.charles.tools;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

final class FileBodyWriter extends BodyWriter {
    private FileOutputStream output;

    FileBodyWriter(File file) throws FileNotFoundException {
        this.output = new FileOutputStream(file);
    }

    @Override
    public final void write(byte[] buf, int len) throws IOException {
        // Only the first len bytes of buf are written, so data a reused buffer holds past len is
        // ignored.
        this.output.write(buf, 0, len);
    }

    @Override
    public final void close() throws IOException {
        this.output.close();
    }
}
