/*
 * Writes a PUSH_PROMISE frame instead of HEADERS for a promised stream. The frame goes on the
 * associated stream's id through a second endpoint, and its payload starts with the promised
 * stream's id. Body writes are refused.
 */
package com.xk72.proxy.http2;

import com.xk72.charles.ssl.StreamTracker;

public final class PushPromiseOutputStream extends Http2OutputStream {
    /**
     * Stream the PUSH_PROMISE frame is sent on; getStreamId() in the base class is the promised
     * stream.
     */
    private final int streamId2;
    private final FlowWindow window;
    private final Http2ProxyHandler.Http2EndPoint endPoint2;

    public PushPromiseOutputStream(StreamTracker connection, int streamId, int frameStreamId, FlowWindow window, Http2ProxyHandler.Http2EndPoint endPoint, FlowWindow window2, Http2ProxyHandler.Http2EndPoint endPoint2) {
        super(connection, streamId, window, endPoint);
        this.streamId2 = frameStreamId;
        // A second window, distinct from the one given to the base class; it alone decides
        // allowsReset.
        this.window = window2;
        this.endPoint2 = endPoint2;
    }

    @Override
    protected final boolean allowsReset() {
        // A reset is allowed while that window is incomplete or still has unread bytes.
        return !this.window.isComplete() || this.window.getAvailable() > 0;
    }

    @Override
    protected final Frame.Type getFrameType() {
        return Frame.Type.PUSH_PROMISE;
    }

    @Override
    protected final int getFrameStreamId() {
        return this.streamId2;
    }

    @Override
    protected final Http2ProxyHandler.Http2EndPoint getHandlerEndPoint() {
        return this.endPoint2;
    }

    @Override
    protected final byte[] transformBody(byte[] body) {
        // Example: 10 input bytes give 14, with the first 4 set to the promised id by
        // Frame.putInt.
        byte[] encoded = new byte[body.length + 4];
        Frame.putInt(encoded, 0, this.getStreamId());
        System.arraycopy(body, 0, encoded, 4, body.length);

        return encoded;
    }

    @Override
    public final void write(byte[] body, int n1, int n2) {
        throw new IllegalStateException("Push promise requests can't have bodies");
    }
}
