/*
 * Body sink for a ranged response that writes its bytes into a part file at the offset from the
 * response's Content-Range header. The constructor places the file pointer, and each write then
 * continues in sequence from there. A missing or unparseable header fails construction with an
 * IOException.
 */
package com.xk72.charles.tools;

import com.xk72.charles.ssl.ContentRange;
import com.xk72.proxy.ProxyEvent;

import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.text.ParseException;

final class PartialResponseWriter extends BodyWriter {
    private RandomAccessFile file;

    PartialResponseWriter(ProxyEvent event, File filePartFile) throws IOException {
        // Mode "rw" opens the file without truncating it, so bytes outside this range keep their
        // values.
        this.file = new RandomAccessFile(filePartFile, "rw");

        String contentRange = event.getResponseHeader().getField("Content-Range");
        if (contentRange != null) {
            ContentRange range;
            try {
                range = ContentRange.parse(contentRange);
            } catch (ParseException pe) {
                throw new IOException("Partial response Content-Range header malformed: " + pe.getMessage());
            }
            // Writing starts at the range start, so a range beginning at byte 500 fills the file
            // from offset 500 onward.
            this.file.seek(range.getStart());
        } else {
            throw new IOException("Partial response missing a Content-Range header");
        }
    }

    @Override
    public final void write(byte[] buf, int len) throws IOException {
        this.file.write(buf, 0, len);
    }

    @Override
    public final void close() throws IOException {
        this.file.close();
    }
}
