/*
 * Reads the next frame from an endpoint unless the connection is closing with no streams left. It
 * pairs every closing check with a release of the handler's close state.
 */
package com.xk72.proxy.http2;

final class FlowControlledFrameSource implements FrameSource {
    private Http2ProxyHandler handler;

    FlowControlledFrameSource(Http2ProxyHandler handler) {
        this.handler = handler;
    }

    @Override
    public final Frame readFrame(Http2ProxyHandler.Http2EndPoint endPoint, byte[] buffer) {
        try {
            // Reading continues while closing as long as any stream is still open, so in-flight
            // streams can finish; a null return tells the caller to stop.
            if (!this.handler.closeState.isClosing(true) || this.handler.streams.getStreamCount() > 0) {
                return Frame.readFrame(endPoint.input, buffer);
            }
            return null;
        } finally {
            // Runs on every path, whether the read returns a frame, returns null or throws.
            this.handler.closeState.release();
        }
    }
}
