package com.xk72.proxy.http2;

import com.xk72.proxy.io.HttpHeaderReader;

import java.io.EOFException;
import java.io.IOException;

/**
 * One HTTP/2 frame as it is sent: the 9-byte header (length, type, flags, stream id) followed by
 * the payload.
 */
public final class Frame {

    public static final int HEADER_LENGTH = 9;

    /**
     * The frame types of RFC 7540, by their codes.
     */
    public enum Type {
        DATA, HEADERS, PRIORITY, RST_STREAM, SETTINGS, PUSH_PROMISE, PING, GOAWAY, WINDOW_UPDATE, CONTINUATION;

        /**
         * The type with the code, or null for a type this proxy does not know.
         */
        public static Type valueOf(final int code) {
            return code >= 0 && code < values().length ? values()[code] : null;
        }
    }

    private final byte[] bytes;

    public Frame(final Type type, final byte flags, final int streamId, final byte[] data, final int off, final int len) {
        bytes = new byte[HEADER_LENGTH + len];
        bytes[0] = (byte) (len >>> 16);
        bytes[1] = (byte) (len >>> 8);
        bytes[2] = (byte) len;
        bytes[3] = (byte) type.ordinal();
        bytes[4] = flags;
        putStreamId(bytes, 5, streamId);
        System.arraycopy(data, off, bytes, HEADER_LENGTH, len);
    }

    private Frame(final byte[] bytes) {
        this.bytes = bytes;
    }

    /**
     * Reads the next frame, or returns null when the stream ends between frames.
     *
     * @param buffer room for a frame header, reused from call to call
     */
    public static Frame readFrame(final HttpHeaderReader in, final byte[] buffer) {
        try {
            final int first = in.read();
            if (first < 0) {
                return null;
            }
            buffer[0] = (byte) first;
            in.readFully(buffer, 1, HEADER_LENGTH - 1);
            final int length = ((buffer[0] & 0xff) << 16) | ((buffer[1] & 0xff) << 8) | (buffer[2] & 0xff);
            final byte[] bytes = new byte[HEADER_LENGTH + length];
            System.arraycopy(buffer, 0, bytes, 0, HEADER_LENGTH);
            in.readFully(bytes, HEADER_LENGTH, length);
            return new Frame(bytes);
        } catch (EOFException e) {
            throw sneakyThrow(new EOFException("EOF in HTTP/2 frame"));
        } catch (IOException e) {
            throw sneakyThrow(e);
        }
    }

    /**
     * Takes a whole frame; fails when its payload is longer than the receiver allows.
     */
    public static Frame fromBytes(final Http2ProxyHandler.Http2EndPoint.FrameConfig config, final byte[] bytes) {
        final Frame frame = new Frame(bytes);
        if (frame.getLength() > config.getMaxFrameSize()) {
            throw new IllegalArgumentException("FRAME_SIZE_ERROR: " + frame.getLength() + " bytes");
        }
        return frame;
    }

    /**
     * Sends the frame to the end point.
     */
    public static void write(final Http2ProxyHandler.Http2EndPoint endPoint, final Frame frame) throws IOException {
        endPoint.writeFrame(frame);
    }

    /**
     * The whole frame, header included.
     */
    public byte[] getBytes() {
        return bytes;
    }

    /**
     * The length of the payload, which follows the header.
     */
    public int getLength() {
        return bytes.length - HEADER_LENGTH;
    }

    public Type getType() {
        return Type.valueOf(bytes[3] & 0xff);
    }

    public boolean hasFlag(final byte flag) {
        return (bytes[4] & flag) != 0;
    }

    public int getStreamId() {
        return readInt(bytes, 5) & 0x7fffffff;
    }

    public static int readInt(final byte[] b, final int off) {
        return ((b[off] & 0xff) << 24) | ((b[off + 1] & 0xff) << 16) | ((b[off + 2] & 0xff) << 8) | (b[off + 3] & 0xff);
    }

    public static void putInt(final byte[] b, final int off, final int value) {
        b[off] = (byte) (value >>> 24);
        b[off + 1] = (byte) (value >>> 16);
        b[off + 2] = (byte) (value >>> 8);
        b[off + 3] = (byte) value;
    }

    public static void putShort(final byte[] b, final int off, final short value) {
        b[off] = (byte) (value >>> 8);
        b[off + 1] = (byte) value;
    }

    /**
     * A stream id: 31 bits, the reserved bit clear.
     */
    public static void putStreamId(final byte[] b, final int off, final int streamId) {
        putInt(b, off, streamId & 0x7fffffff);
    }

    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(final Throwable t) throws T {
        throw (T) t;
    }
}
