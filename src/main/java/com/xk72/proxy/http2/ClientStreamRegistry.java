/*
 * Stream lookups for the client side of a proxied connection, all delegated to the handler's
 * shared streams collection. Remote streams are created on first reference. Promise streams are
 * refused.
 */
package com.xk72.proxy.http2;

final class ClientStreamRegistry implements StreamRegistry {
    private Http2ProxyHandler handler;

    ClientStreamRegistry(Http2ProxyHandler handler) {
        this.handler = handler;
    }

    @Override
    public final int getLastStreamId() {
        return this.handler.streams.getLastStreamId();
    }

    @Override
    public final Http2Stream getStream(int streamId) {
        return this.handler.streams.getStream(streamId);
    }

    @Override
    public final Http2Stream getLocalStream(int streamId) {
        return this.handler.streams.getLocalStream(streamId);
    }

    @Override
    public final Http2Stream getOrCreateRemoteStream(int streamId) {
        // A missing stream is built by the handler and added, then read back from the collection,
        // so the caller gets whatever the collection now holds for that id.
        Http2Stream stream = this.handler.streams.getStream(streamId);
        if (stream == null) {
            this.handler.streams.addStream(this.handler.createStream(streamId));
            stream = this.handler.streams.getStream(streamId);
        }
        return stream;
    }

    @Override
    public final Http2Stream createPromiseStream(int streamId, int promisedStreamId) {
        // Always throws, whatever the arguments, so a promised stream can never be registered
        // through this side.
        throw new IllegalStateException("Clients cannot create promise streams");
    }
}
