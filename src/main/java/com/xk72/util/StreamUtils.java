package com.xk72.util;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.Charset;

/**
 * Stream helpers.
 */
public final class StreamUtils {

    private StreamUtils() {
    }

    /**
     * Copies the rest of the input to the output; neither stream is closed.
     */
    public static long copy(final InputStream in, final OutputStream out) throws IOException {
        return in.transferTo(out);
    }

    public static String readString(final InputStream in, final Charset charset) throws IOException {
        return new String(in.readAllBytes(), charset);
    }

}
