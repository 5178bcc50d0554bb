/*
 * Runs one direction of a connection: run pulls frames from the source and hands each to relay
 * until the source yields null, relay returns false after a GOAWAY, or a read or relay throws.
 * relay dispatches on frame type and looks up the stream a frame names in the StreamRegistry. It
 * feeds SETTINGS and WINDOW_UPDATE to the sender's end point so that its send state stays current.
 * The decoder and headerStreamId carry a header block across calls, and every stream given headers
 * is kept so that it hears onEnd when the relay stops.
 */
package com.xk72.proxy.http2;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

import java.io.IOException;
import java.util.HashSet;
import java.util.Set;

/**
 * Reads the frames one peer sends and passes them to their streams: header blocks decoded,
 * data, resets and window updates. Connection frames are answered: SETTINGS and PING are
 * acknowledged to the sender, and GOAWAY is passed to the other peer and ends the relay, as does
 * the end of the connection.
 */
public class FrameRelay implements Runnable {
    private static final Logger LOG = LoggerFactory.getLogger(FrameRelay.class);

    private final boolean fromClient;
    private final Http2ProxyHandler.Http2EndPoint from;
    private final Http2ProxyHandler.Http2EndPoint to;
    private final StreamRegistry streams;
    private final FrameSource source;
    private final HeaderBlockDecoder decoder = new HeaderBlockDecoder();
    /**
     * A set, so a stream that gets several header blocks is still ended only once.
     */
    private final Set<Http2Stream> seen = new HashSet<>();
    /**
     * Id from the HEADERS or PUSH_PROMISE that began the current block; CONTINUATION frames are
     * credited to it, not to their own id.
     */
    private int headerStreamId;

    /**
     * @param fromClient whether the sender is the client, whose HEADERS open new streams
     */
    public FrameRelay(boolean fromClient, Http2ProxyHandler.Http2EndPoint from, Http2ProxyHandler.Http2EndPoint to, StreamRegistry streams, FrameSource source) {
        this.fromClient = fromClient;
        this.from = from;
        this.to = to;
        this.streams = streams;
        this.source = source;
    }

    @Override
    public void run() {
        final byte[] buffer = new byte[Frame.HEADER_LENGTH];
        try {
            Frame frame;
            while ((frame = source.readFrame(from, buffer)) != null && relay(frame)) {
            }
        } catch (IOException | RuntimeException e) {
            // A failure ends only this direction; it is logged at debug level and not rethrown.
            LOG.debug("HTTP/2 relay from {} ended: {}", from, e.toString());
        } finally {
            for (Http2Stream stream : seen) {
                stream.onEnd(0, from.getType());
            }
        }
    }

    /**
     * @return false when the connection is going away
     */
    private boolean relay(Frame frame) throws IOException {
        final Frame.Type type = frame.getType();
        final int streamId = frame.getStreamId();
        final byte[] bytes = frame.getBytes();
        // A type code past CONTINUATION gives null, and such frames are dropped without a reply.
        if (type == null) {
            return true;
        }
        switch (type) {
            case SETTINGS:
                from.onFrameReceived(frame);
                // Flag 1 is ACK: a non-ACK SETTINGS gets an empty ACK back, and an ACK gets no
                // answer.
                if (!frame.hasFlag((byte) 1)) {
                    from.writeFrame(new Frame(Frame.Type.SETTINGS, (byte) 1, 0, bytes, 0, 0));
                }
                return true;
            case PING:
                if (!frame.hasFlag((byte) 1)) {
                    // Echoes the payload: an 8-byte PING yields a 9 + 8 = 17-byte reply on stream
                    // 0 with flag 1.
                    from.writeFrame(new Frame(Frame.Type.PING, (byte) 1, 0, bytes, Frame.HEADER_LENGTH, frame.getLength()));
                }
                return true;
            case GOAWAY:
                to.writeFrame(frame);
                return false;
            case WINDOW_UPDATE:
                // The stream takes its update before onFrameReceived runs; the mask clears the
                // reserved top bit of the increment.
                if (streamId != 0) {
                    final Http2Stream stream = streams.getStream(streamId);
                    if (stream != null) {
                        stream.onWindowUpdate(Frame.readInt(bytes, Frame.HEADER_LENGTH) & 0x7fffffff);
                    }
                }
                from.onFrameReceived(frame);
                return true;
            case HEADERS:
            case PUSH_PROMISE:
            case CONTINUATION:
                if (type != Frame.Type.CONTINUATION) {
                    headerStreamId = streamId;
                }
                final Http2Fields fields = decoder.decode(frame);
                if (fields != null) {
                    // A push promise makes a promised stream, client HEADERS may create one, and
                    // server HEADERS only find an existing stream.
                    final Http2Stream stream = decoder.isPushPromise() ? streams.createPromiseStream(headerStreamId, decoder.getPromisedStreamId())
                            : fromClient ? streams.getOrCreateRemoteStream(headerStreamId) : streams.getStream(headerStreamId);
                    if (stream != null) {
                        seen.add(stream);
                        stream.onHeaders(fields, decoder.isEndStream());
                    }
                }
                return true;
            case DATA:
            case RST_STREAM:
                final Http2Stream stream = streams.getStream(streamId);
                if (stream != null && type == Frame.Type.DATA) {
                    stream.onFrame(frame);
                } else if (stream != null) {
                    // The first four payload bytes are the reset's error code.
                    stream.onReset(Frame.readInt(bytes, Frame.HEADER_LENGTH), from.getType());
                }
                return true;
            default:
                return true;
        }
    }
}
