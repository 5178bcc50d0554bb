package com.xk72.charles.http2;

import com.xk72.proxy.http2.Http2OutputStream;
import com.xk72.proxy.http2.Http2ProxyHandler;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;

/**
 * Client-side endpoint that never limits the size of a frame.
 */
final class UnthrottledEndPoint extends Http2ProxyHandler.Http2EndPoint {
  UnthrottledEndPoint(Http2ProxyHandler.Http2EndPoint.EndPointType multi, String name, HttpHeaderReader fields, CountingOutputStream outputStream) {
    super(multi, name, fields, outputStream);
  }

  /**
   * Applies no throttling: the whole length is always allowed.
   *
   * @param length the length of the frame
   * @return the length, unchanged
   */
  @Override
  public final synchronized int reserveSendWindow(int length, Http2OutputStream outputStream, boolean wholeStream) {
    return length;
  }
}
