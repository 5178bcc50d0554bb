/*
 * Writes each body of an AmfBodyMessage as its own chunk. The body's data is serialized into a
 * memory buffer, then written as its hex length, CRLF, the bytes and another CRLF. Any other
 * stream type goes to the parent serializer unchanged.
 */
package com.xk72.amf;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.OutputStream;

/**
 * Writes an AMF stream to the given output stream using the chunked transfer
 * encoding scheme.
 */
public final class ChunkedAmfSerializer extends AmfSerializer
{
    /**
     * The carriage-return and line-feed pair that ends both the size line and each chunk's data.
     */
    private static final byte[] CRLF = new byte[] { 0xd, 0xa };

    /**
     * {@inheritDoc}
     */
    @Override
    public final void serialize(final AmfStream amfMessage, final OutputStream out) throws IOException
    {
        if (!(amfMessage instanceof AmfBodyMessage))
        {
            super.serialize(amfMessage, out);
            return;
        }

        final AmfBodyMessage message = (AmfBodyMessage) amfMessage;

        for (final MessageBody body : message.getBodies())
        {

            this.reset();
            final ByteArrayOutputStream baos = new ByteArrayOutputStream();

            // Pointing output at a fresh buffer means the chunk length is known before any bytes
            // reach out.
            this.output = new AMFOutputStream(baos);

            this.writeValue(body.getData());
            this.output.flush();
            byte[] bytes = baos.toByteArray();
            int chunkSize = bytes.length;
            // The size is lowercase hex with no padding; for example, 300 bytes gives "12c".
            out.write(Integer.toHexString(chunkSize).getBytes("ASCII"));
            out.write(CRLF);
            out.write(bytes);
            out.write(CRLF);
        }

        // The caller's stream is closed after the last chunk.
        out.close();
    }
}
