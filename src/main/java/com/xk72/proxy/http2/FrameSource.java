/*
 * A strategy for pulling the next frame from an endpoint into a caller-supplied buffer.
 */
package com.xk72.proxy.http2;

public interface FrameSource {
    Frame readFrame(Http2ProxyHandler.Http2EndPoint endPoint, byte[] buffer);
}
