/*
 * Turns raw frame bytes into a Frame, using the frame configuration of the endpoint the bytes came
 * from.
 */
package com.xk72.charles.http2;

import com.xk72.proxy.http2.Frame;
import com.xk72.proxy.http2.FrameSource;
import com.xk72.proxy.http2.Http2ProxyHandler;

final class FrameFactory implements FrameSource {
  @Override
  public final Frame readFrame(Http2ProxyHandler.Http2EndPoint from, byte[] frameBytes) {
    return Frame.fromBytes(from.getFrameConfig(), frameBytes);
  }
}
