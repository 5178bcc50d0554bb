/*
 * Links the client-side and server-side streams of one proxied exchange, with a closed flag that
 * can only be set, never cleared.
 */
package com.xk72.proxy.http2;

final class StreamPair {
    private final Http2Stream clientStream;
    private final Http2Stream serverStream;
    private boolean closed;

    StreamPair(Http2Stream clientStream, Http2Stream serverStream) {
        this.clientStream = clientStream;
        this.serverStream = serverStream;
    }

    public final Http2Stream getClientStream() {
        return clientStream;
    }

    public final Http2Stream getServerStream() {
        return serverStream;
    }

    public final boolean isClosed() {
        return closed;
    }

    public final void markClosed() {
        closed = true;
    }
}
