/*
 * Relays frames from the session's server endpoint to its client endpoint on a background thread.
 * Whenever the relay loop ends, the whole Http2Session is closed.
 */
package com.xk72.charles.http2;

import com.xk72.proxy.http2.FrameRelay;
import com.xk72.proxy.http2.FrameSource;
import com.xk72.proxy.http2.Http2ProxyHandler;
import com.xk72.proxy.http2.StreamRegistry;

import java.io.IOException;

final class ConnectionRunner extends FrameRelay {
  private Http2Session connection;

  ConnectionRunner(Http2Session connection, Http2ProxyHandler.Http2EndPoint from, Http2ProxyHandler.Http2EndPoint to, StreamRegistry streamRegistry, FrameSource frameFactory) {
    super(false, from, to, streamRegistry, frameFactory);
    this.connection = connection;
  }

  @Override
  public final void run() {
    try {
      super.run();
    } finally {
      try {
        // Runs even when super.run() throws. The session's own streams, its GOAWAY frame and its
        // disconnect are handled inside close().
        connection.close();
      } catch (IOException ignored) {
      }
    }
  }
}
