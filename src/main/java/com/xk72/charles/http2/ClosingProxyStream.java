/*
 * Gives a stream opened by Http2Session a way to unregister itself from that session. When the
 * stream finishes, the base finish runs first, and then the stream's entry is taken out of the
 * session's stream map.
 */
package com.xk72.charles.http2;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.RemoteConnection;
import com.xk72.proxy.http2.FlowWindow;
import com.xk72.proxy.http2.Http2OutputStream;
import com.xk72.proxy.http2.Http2ProxyStream;
import com.xk72.proxy.http2.ProxyEventListener;

final class ClosingProxyStream extends Http2ProxyStream {
  private Http2Session connection;
  private int streamId;

  ClosingProxyStream(Http2Session connection, RemoteConnection remoteConnection, ProxyEvent event, boolean fromClient, FlowWindow outputStream, Http2OutputStream requestChecksummer, ProxyEventListener listener, int streamId) {
    super(remoteConnection, event, fromClient, outputStream, requestChecksummer, listener);
    this.connection = connection;
    this.streamId = streamId;
  }

  @Override
  public final void finish() {
    super.finish();
    // The map is locked the same way Http2Session locks it everywhere, so this removal never races
    // with openStream, getStream or close.
    synchronized (connection.streams) {
      connection.streams.remove(streamId);
    }
  }
}
