/*
 * Checks BodyDecoder.decode against the codings listed in a Content-Encoding value, including an
 * empty coding and ones it must refuse.
 */
package com.xk72.proxy.lib;

import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.zip.DeflaterOutputStream;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class BodyDecoderTest {

    @Test
    void codingsAreUndoneLastFirstAndUnknownOnesRefused() throws Exception {
        final ByteArrayOutputStream deflated = new ByteArrayOutputStream();
        try (DeflaterOutputStream out = new DeflaterOutputStream(deflated)) {
            out.write("text".getBytes(StandardCharsets.UTF_8));
        }
        final ByteArrayOutputStream gzipped = new ByteArrayOutputStream();
        try (GZIPOutputStream out = new GZIPOutputStream(gzipped)) {
            out.write(deflated.toByteArray());
        }
        // The text is deflated and then gzipped. For "deflate, GZIP" the gzip step must therefore
        // be undone first, and the upper-case name must still match.
        assertEquals("text", new String(BodyDecoder.decode(gzipped.toByteArray(), "deflate, GZIP"), StandardCharsets.UTF_8));
        assertEquals("same", new String(BodyDecoder.decode("same".getBytes(StandardCharsets.UTF_8), "identity"), StandardCharsets.UTF_8));
        // An unknown coding and bytes that are not valid gzip both throw IOException.
        assertThrows(IOException.class, () -> BodyDecoder.decode(new byte[] {1, 2}, "br"));
        assertThrows(IOException.class, () -> BodyDecoder.decode(new byte[] {1, 2}, "gzip"));
    }
}
