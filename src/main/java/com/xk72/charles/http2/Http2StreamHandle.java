/*
 * Bundles the three objects a caller needs to drive one HTTP/2 stream from
 * Http2Session.openStream: the proxy stream, the request body window, and the stream that receives
 * response data.
 */
package com.xk72.charles.http2;

import com.xk72.proxy.http2.FlowWindow;
import com.xk72.proxy.http2.Http2OutputStream;
import com.xk72.proxy.http2.Http2ProxyStream;

public final class Http2StreamHandle {
  private final Http2ProxyStream proxyStream;
  private final FlowWindow dataStream;
  private final Http2OutputStream outputStream;

  public Http2StreamHandle(Http2ProxyStream proxyStream, FlowWindow dataStream, Http2OutputStream outputStream) {
    this.proxyStream = proxyStream;
    this.dataStream = dataStream;
    this.outputStream = outputStream;
  }

  public final Http2ProxyStream getProxyStream() {
    return proxyStream;
  }

  public final FlowWindow getDataStream() {
    return dataStream;
  }

  public final Http2OutputStream getOutputStream() {
    return outputStream;
  }

  /**
   * Finishes the proxy stream before closing the output stream; with a ClosingProxyStream, finish
   * also removes the stream from its session.
   */
  public final void closeAll() {
    proxyStream.finish();
    outputStream.close();
  }
}
