/*
 * Rebuilds header lists from HEADERS or PUSH_PROMISE frames plus any CONTINUATION frames. Each
 * frame's header-block fragment is appended to a buffer, with padding, priority and promised-id
 * fields stripped. When a frame carries END_HEADERS, the whole block is HPACK-decoded into
 * Http2Fields. Frames must be fed in arrival order, because the HPACK decoder keeps its dynamic
 * table from one block to the next and CONTINUATION frames rely on the state set by the frame that
 * opened the block.
 */
package com.xk72.proxy.http2;

import lombok.SneakyThrows;

import com.twitter.hpack.Decoder;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;

public final class HeaderBlockDecoder {
    private final ByteArrayOutputStream headerBuffer;
    private final Decoder hpackDecoder;
    private final HeaderCollector headerCollector;
    /**
     * Type, END_STREAM flag and promised id come from the frame that opened the current block;
     * CONTINUATION frames leave them unchanged.
     */
    private Frame.Type frameType;
    private boolean endStream;
    private int promisedStreamId;
    /**
     * Payload bytes of every frame in the current block, padding and priority fields included;
     * cleared after each finished block.
     */
    private long rawSize;

    public HeaderBlockDecoder() {
        this.headerBuffer = new ByteArrayOutputStream();
        // No limit on decoded header list size; dynamic table starts at 4096 bytes until
        // setMaxHeaderTableSize changes it.
        this.hpackDecoder = new Decoder(Integer.MAX_VALUE, 4096);
        this.headerCollector = new HeaderCollector();
        this.frameType = null;
        this.endStream = false;
        this.promisedStreamId = -1;
        this.rawSize = 0L;
    }

    public final void setMaxHeaderTableSize(int maxSize) {
        this.hpackDecoder.setMaxHeaderTableSize(maxSize);
    }

    /**
     * Returns null until a frame with END_HEADERS arrives, then the decoded fields for the whole
     * block.
     */
    public final Http2Fields decode(Frame frame) {
        // END_HEADERS
        boolean endHeaders = frame.hasFlag((byte) 4);
        byte[] frameBytes = frame.getBytes();
        // Skips the 9-byte frame header; remaining is the payload length.
        int pos = 9;
        int remaining = frameBytes.length - 9;

        rawSize += remaining;

        switch (frame.getType()) {
            case HEADERS:
                frameType = frame.getType();
                // END_STREAM
                endStream = frame.hasFlag((byte) 1);
                // PADDED
                if (frame.hasFlag((byte) 8)) {
                    // Padding sits at the end of the payload, so both the length byte and the
                    // padding are taken off. Example: 20-byte payload, PADDED with padLength 3 and
                    // PRIORITY set: remaining goes 20 to 16 to 11, pos goes 9 to 10 to 15, and 11
                    // bytes are buffered.
                    int padLength = frameBytes[pos++] & 0xFF;
                    remaining -= padLength + 1;
                }
                // Reset so an earlier PUSH_PROMISE id does not stick to a later HEADERS block.
                promisedStreamId = -1;
                // PRIORITY
                if (frame.hasFlag((byte) 32)) {
                    // Skips the 5-byte priority field (stream dependency plus weight).
                    pos += 5;
                    remaining -= 5;
                }
                break;
            case PUSH_PROMISE:
                frameType = frame.getType();
                endStream = false;
                // PADDED
                if (frame.hasFlag((byte) 8)) {
                    int padLength = frameBytes[pos++] & 0xFF;
                    remaining -= padLength + 1;
                }
                // The promised stream id precedes the header fragment and is stored, not buffered.
                promisedStreamId = Frame.readInt(frameBytes, pos);
                pos += 4;
                remaining -= 4;
                break;
            case CONTINUATION:
                // A CONTINUATION frame's whole payload is fragment, with no padding or priority to
                // strip.
                break;
            default:
                throw new IllegalArgumentException("Invalid frame type: " + frame.getType());
        }

        this.headerBuffer.write(frameBytes, pos, remaining);

        if (!endHeaders) {
            return null;
        }

        return finishHeaderBlock();
    }

    @SneakyThrows
    private Http2Fields finishHeaderBlock() {
        try {
            ByteArrayInputStream bais = new ByteArrayInputStream(this.headerBuffer.toByteArray());
            this.hpackDecoder.decode(bais, this.headerCollector);
            this.hpackDecoder.endHeaderBlock();

            Http2Fields fields = this.headerCollector.buildFields();
            fields.setPushPromise(isPushPromise());
            fields.setRawSize(rawSize);
            return fields;
        } finally {
            this.headerBuffer.reset();
            rawSize = 0L;
        }
    }

    /**
     * Reflects the last HEADERS frame; a PUSH_PROMISE sets it to false.
     */
    public final boolean isEndStream() {
        return endStream;
    }

    public final int getPromisedStreamId() {
        return promisedStreamId;
    }

    public final boolean isPushPromise() {
        return frameType == Frame.Type.PUSH_PROMISE;
    }
}
