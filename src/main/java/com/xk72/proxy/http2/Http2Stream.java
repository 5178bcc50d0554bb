/*
 * Callbacks one HTTP/2 stream receives for headers, resets, end of data, other frames and window
 * updates.
 */
package com.xk72.proxy.http2;

public interface Http2Stream {
    void onHeaders(Http2Fields headers, boolean endStream);

    void onReset(int errorCode, Http2ProxyHandler.Http2EndPoint.EndPointType sender);

    void onEnd(int bytesRead, Http2ProxyHandler.Http2EndPoint.EndPointType endPointType);

    void onFrame(Frame frame);

    void onWindowUpdate(int windowSizeIncrement);
}
