/*
 * Reads the next frame unless the connection is closing with no streams left; unlike the
 * flow-controlled source it checks with false and releases nothing.
 */
package com.xk72.proxy.http2;

final class PlainFrameSource implements FrameSource {
    private Http2ProxyHandler handler;

    PlainFrameSource(Http2ProxyHandler handler) {
        this.handler = handler;
    }

    @Override
    public final Frame readFrame(Http2ProxyHandler.Http2EndPoint endPoint, byte[] buffer) {
        // Open streams keep reading alive during close; null means stop.
        if (!this.handler.closeState.isClosing(false) || this.handler.streams.getStreamCount() > 0) {
            return Frame.readFrame(endPoint.input, buffer);
        }
        return null;
    }
}
