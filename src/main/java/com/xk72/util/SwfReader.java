package com.xk72.util;

import com.xk72.io.PassthroughBitInputStream;

import java.io.BufferedInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.zip.InflaterInputStream;

/**
 * Reads the header of a Flash (SWF) file: version, frame size in twips and frame rate. Also holds
 * the copy-on-write list helpers that listener lists use.
 */
public final class SwfReader {

    /**
     * The frame size, in twips.
     */
    public static final class FrameSize {
        private final int width;
        private final int height;

        FrameSize(final int width, final int height) {
            this.width = width;
            this.height = height;
        }

        public int getWidth() {
            return width;
        }

        public int getHeight() {
            return height;
        }
    }

    private int version;
    private FrameSize frameSize;
    private float frameRate;

    /**
     * True when the stream starts with an uncompressed or zlib-compressed SWF signature.
     */
    public static boolean isSwf(final InputStream in) throws IOException {
        if (in == null) {
            return false;
        }
        try (in) {
            final byte[] sig = in.readNBytes(3);
            return sig.length == 3 && (sig[0] == 'F' || sig[0] == 'C') && sig[1] == 'W' && sig[2] == 'S';
        }
    }

    public void read(final InputStream stream) throws IOException {
        try (InputStream in = stream) {
            final byte[] header = in.readNBytes(8);
            if (header.length < 8 || header[1] != 'W' || header[2] != 'S' || (header[0] != 'F' && header[0] != 'C')) {
                throw new IOException("Not a SWF file");
            }
            version = header[3] & 0xff;
            final InputStream body = header[0] == 'C' ? new InflaterInputStream(in) : in;
            final PassthroughBitInputStream bits = new PassthroughBitInputStream(new BufferedInputStream(body));
            final int nbits = bits.readBits(5);
            final int xMin = bits.readBits(nbits);
            final int xMax = bits.readBits(nbits);
            final int yMin = bits.readBits(nbits);
            final int yMax = bits.readBits(nbits);
            frameSize = new FrameSize(xMax - xMin, yMax - yMin);
            final int fraction = bits.read();
            final int whole = bits.read();
            if (whole < 0) {
                throw new IOException("Truncated SWF header");
            }
            frameRate = whole + fraction / 256f;
        }
    }

    public FrameSize getTags() {
        return frameSize;
    }

    /**
     * The SWF version.
     */
    public int getWidth() {
        return version;
    }

    public float getFrameRate() {
        return frameRate;
    }

    /**
     * A new unmodifiable list with the item added at the end.
     */
    public static <T> List<T> append(final List<T> list, final T item) {
        final List<T> result = new ArrayList<>(list.size() + 1);
        result.addAll(list);
        result.add(item);
        return Collections.unmodifiableList(result);
    }

    /**
     * A new unmodifiable list without the last occurrence of the item.
     */
    public static <T> List<T> removeLast(final List<T> list, final T item) {
        final List<T> result = new ArrayList<>(list);
        result.remove(result.lastIndexOf(item));
        return Collections.unmodifiableList(result);
    }

}
