package com.xk72.proxy.lib;

import com.xk72.proxy.Fields;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.zip.GZIPInputStream;
import java.util.zip.InflaterInputStream;

/**
 * Undoes the content codings of a body (gzip, x-gzip, deflate, identity) and reads it as text.
 */
public final class BodyDecoder {

    private BodyDecoder() {
    }

    /**
     * The body with each coding of the Content-Encoding value undone, last applied first.
     *
     * @throws IOException for a coding that is not known, or data that is not in it
     */
    public static byte[] decode(byte[] body, String contentEncoding) throws IOException {
        final String[] codings = contentEncoding.split(",");
        for (int i = codings.length - 1; i >= 0; i--) {
            final String coding = codings[i].trim().toLowerCase();
            if (coding.equals("gzip") || coding.equals("x-gzip")) {
                body = read(new GZIPInputStream(new ByteArrayInputStream(body)));
            } else if (coding.equals("deflate")) {
                body = read(new InflaterInputStream(new ByteArrayInputStream(body)));
            } else if (!coding.equals("identity") && !coding.isEmpty()) {
                throw new IOException("Unsupported content encoding: " + coding);
            }
        }
        return body;
    }

    /**
     * The body as text in the charset its header names or that its content suggests.
     */
    public static String bodyString(Fields fields, byte[] body) {
        return BodyUtils.detectCharset(fields, body);
    }

    private static byte[] read(InputStream in) throws IOException {
        try (in) {
            return in.readAllBytes();
        }
    }
}
