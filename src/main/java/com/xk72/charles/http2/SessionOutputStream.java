/*
 * Makes streams on one Http2Session write their HEADERS in stream ID order. Each stream waits
 * until the stream before it has published its ID through the session, writes its own headers, and
 * then publishes its own ID to release the next stream.
 */
package com.xk72.charles.http2;

import com.xk72.charles.ssl.StreamTracker;
import com.xk72.proxy.Fields;
import com.xk72.proxy.http2.FlowWindow;
import com.xk72.proxy.http2.Http2OutputStream;
import com.xk72.proxy.http2.Http2ProxyHandler;
import com.xk72.proxy.io.FieldsWithOffset;

import java.io.IOException;

final class SessionOutputStream extends Http2OutputStream {
  private Http2Session connection;
  private int previousStreamId;
  private int streamId;

  SessionOutputStream(Http2Session http2StreamPair, StreamTracker sslState, int streamId, FlowWindow outputStream, Http2ProxyHandler.Http2EndPoint to, int from, int to1) {
    super(sslState, streamId, outputStream, to);
    this.connection = http2StreamPair;
    this.previousStreamId = from;
    this.streamId = to1;
  }

  @Override
  public final FieldsWithOffset writeHeaders(Fields fields, boolean wholeStream) throws IOException {
    connection.awaitWindow(previousStreamId);
    try {
      return super.writeHeaders(fields, wholeStream);
    } finally {
      // Done in finally so that a failed header write still releases the next stream instead of
      // blocking it forever.
      connection.updateWindow(streamId);
    }
  }
}
