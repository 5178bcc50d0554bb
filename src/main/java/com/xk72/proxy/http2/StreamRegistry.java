/*
 * Lookup and creation of HTTP/2 streams by id for one side of a connection.
 */
package com.xk72.proxy.http2;

public interface StreamRegistry {
    Http2Stream getStream(int streamId);

    Http2Stream getLocalStream(int streamId);

    Http2Stream getOrCreateRemoteStream(int streamId);

    Http2Stream createPromiseStream(int streamId, int promisedStreamId);

    int getLastStreamId();
}
