/*
 * Drives one outgoing HTTP/2 connection that many repeated transactions share. The constructor
 * writes the connection preface, a SETTINGS frame and a SETTINGS ACK to the server. It then starts
 * a ConnectionRunner thread that relays server frames to a local client endpoint, whose output
 * goes to a null stream. openStream allocates odd stream IDs and registers a request/response
 * StreamPair in the shared streams map. The map's monitor also gates header writes, so streams
 * send headers in ID order through awaitWindow/updateWindow. close terminates every stream, waits
 * for the map to empty, then sends GOAWAY and disconnects.
 */
package com.xk72.charles.http2;

import com.xk72.charles.model.Transaction;
import com.xk72.charles.ssl.StreamTracker;
import com.xk72.common.util.BackgroundTasks;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpRemoteConnection;
import com.xk72.proxy.http2.FlowWindow;
import com.xk72.proxy.http2.Frame;
import com.xk72.proxy.http2.Http2OutputStream;
import com.xk72.proxy.http2.Http2ProxyHandler;
import com.xk72.proxy.http2.SimpleHttp2Stream;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.NullOutputStream;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.util.HashMap;
import java.util.Map;

public final class Http2Session {
  /**
   * The fixed client connection preface from the HTTP/2 standard, written once before any frame.
   */
  private static final byte[] PREFACE = "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n".getBytes();

  private final HttpRemoteConnection connection;
  private final StreamTracker sslState = new StreamTracker();
  private final ProxyEvent event;
  private final Http2ProxyHandler.Http2EndPoint clientEndPoint;
  private final Http2ProxyHandler.Http2EndPoint serverEndPoint;
  /**
   * Last stream ID handed out by openStream; 0 means none yet. It is only updated while holding
   * the streams lock.
   */
  volatile int lastStreamId = 0;
  /**
   * Despite its name, this holds the ID of the stream whose headers were written most recently,
   * not a flow-control window size.
   */
  private volatile int remoteWindow = 0;
  /**
   * Guarded by synchronizing on the map itself, and also used as the monitor for header-order
   * waits and for close() waiting.
   */
  final Map<Integer, StreamPair> streams = new HashMap<>();

  public Http2Session(HttpRemoteConnection connection, ProxyEvent event) {
    this.connection = connection;
    this.event = event;
    String name = this.connection.getName();
    // The client side has no socket: frames written to it are counted and discarded, and it is
    // never throttled.
    clientEndPoint = new UnthrottledEndPoint(Http2ProxyHandler.Http2EndPoint.EndPointType.CLIENT, name, null, new CountingOutputStream(new NullOutputStream()));
    serverEndPoint = new Http2ProxyHandler.Http2EndPoint(Http2ProxyHandler.Http2EndPoint.EndPointType.SERVER, name, this.connection.getInputStream(), this.connection.getOutputStream());

    this.connection.getOutputStream().write(PREFACE, 0, PREFACE.length); // bootstrap: HTTP/2 preface

    // initial settings
    byte[] settingsBytes = new byte[12];
    // A SETTINGS payload is a sequence of 6-byte entries (2-byte identifier, 4-byte value), so two
    // settings take 12 bytes; identifier 2 is ENABLE_PUSH and 4 is INITIAL_WINDOW_SIZE.
    Frame.putShort(settingsBytes, 0, (short) 2);
    Frame.putInt(settingsBytes, 2, 0); // client --> server : disable push
    Frame.putShort(settingsBytes, 6, (short) 4);
    Frame.putInt(settingsBytes, 8, Integer.MAX_VALUE); // client --> server: max window size
    // The frame is fed to both endpoints' bookkeeping before it is written, so each endpoint's
    // state reflects these settings before any response frames are relayed.
    Frame frame = new Frame(Frame.Type.SETTINGS, (byte) 0, 0, settingsBytes, 0, 12);
    serverEndPoint.onFrameSent(frame);
    clientEndPoint.onFrameReceived(frame);
    serverEndPoint.writeFrame(frame);

    // max server-->client window
    serverEndPoint.adjustWindow(-0xff0000);
    // This zero-filled frame only passes through the endpoints' sent/received bookkeeping; it is
    // never written to the connection.
    byte[] increaseWindowBytes = new byte[16];
    frame = Frame.fromBytes(serverEndPoint.getFrameConfig(), increaseWindowBytes);
    clientEndPoint.onFrameSent(frame);
    serverEndPoint.onFrameReceived(frame);

    // initial settings ACK
    serverEndPoint.writeFrame(new Frame(Frame.Type.SETTINGS, (byte) 1, 0, new byte[0], 0, 0));

    // Started last, after the preface and settings have been written, so the relay only begins
    // once that handshake output is complete.
    Runnable connectionRunner = new ConnectionRunner(this, serverEndPoint, clientEndPoint, new SessionStreamRegistry(this), new FrameFactory());
    BackgroundTasks.startThread(connectionRunner);
  }

  /**
   * Return the stream pair for the specified streamId, or null if it doesn't exist.
   *
   * @param streamId the id of the stream
   * @return the stream pair, or null if it doesn't exist
   */
  final StreamPair getStream(int streamId) {
    synchronized (streams) {
      return streams.get(streamId);
    }
  }

  /**
   * Each stream's request half is terminated first, then each response half. The call then blocks
   * until every stream has been removed from the map, and throws InterruptedIOException if
   * interrupted while waiting.
   */
  public final void close() throws InterruptedIOException {
    synchronized (streams) {
      // shut down all the existing input streams
      for (StreamPair pair : streams.values()) {
        try {
          pair.getRequest().terminate(0, null);
        } catch (IOException e) {
          //
        }
      }
      for (StreamPair pair : streams.values()) {
        try {
          pair.getResponse().terminate(0, null);
        } catch (IOException e) {
          //
        }
      }

      // wait until they are shut down
      while (!streams.isEmpty()) {
        try {
          // wait() releases the streams lock, so other threads can remove entries while this
          // waits.
          streams.wait();
        } catch (InterruptedException e) {
          throw new InterruptedIOException();
        }
      }
    }

    // GOAWAY is only attempted on a connection that is still open, and the finally disconnects
    // even if writing the frame fails.
    if (connection.isOpen()) {
      try {
        byte[] goAwayBytes = new byte[8];
        Frame.putStreamId(goAwayBytes, 0, 0); // last stream ID
        Frame.putInt(goAwayBytes, 4, 0); // no error
        serverEndPoint.writeFrame(new Frame(Frame.Type.GOAWAY, (byte) 0, 0, goAwayBytes, 0, 8));
      } finally {
        connection.disconnect();
      }
    }
  }

  public final boolean isOpen() {
    return connection.isOpen();
  }

  /**
   * Blocks until the stream with the given ID (the previous stream) has written its headers. With
   * prevId 0 and remoteWindow starting at 0, the first stream never waits.
   */
  protected final void awaitWindow(int streamId) {
    synchronized (streams) {
      try {
        // Loop rather than a single wait because notifyAll wakes every waiting stream, and only
        // the one whose predecessor just finished may proceed.
        while (remoteWindow < streamId) {
          streams.wait();
        }
      } catch (InterruptedException e) {
        //
      }
    }
  }

  /**
   * Records that this stream's headers are out and wakes all waiters so the next stream ID can go.
   */
  protected final void updateWindow(int streamId) {
    synchronized (streams) {
      this.remoteWindow = streamId;
      streams.notifyAll();
    }
  }

  /**
   * Creates and registers a new stream for the transaction. Its request body is preloaded from the
   * transaction, and the returned handle carries the proxy stream, the body window and the
   * response input.
   */
  public final Http2StreamHandle openStream(Transaction transaction) {
    // allocate a new locally-created stream ID
    int streamId;
    int prevId;
    SessionOutputStream os;
    SimpleHttp2Stream proxyStream;
    FlowWindow outputStream;
    FlowWindow requestBody;
    Http2OutputStream input;
    synchronized (streams) {
      // Client-initiated IDs are odd: 0 gives 1, then 1 gives 3, 3 gives 5. prevId is passed to
      // the output stream so the new stream's headers wait for the previous stream's headers.
      streamId = ((prevId = lastStreamId) == 0 ? 1 : prevId + 2); // EVEN for server push, ODD for client
      lastStreamId = streamId;

      requestBody = new FlowWindow(streamId, clientEndPoint);
      outputStream = new FlowWindow(streamId, serverEndPoint);

      input = new Http2OutputStream(null, streamId, outputStream, clientEndPoint);
      os = new SessionOutputStream(this, sslState, streamId, requestBody, serverEndPoint, prevId, streamId);

      proxyStream = new SimpleHttp2Stream(requestBody, os);
      // Registered before the lock is released, so the stream is visible to close() and the relay
      // as soon as its ID exists.
      streams.put(streamId, new StreamPair(proxyStream, new SimpleHttp2Stream(outputStream, input)));
    }

    // set the request body
    if (transaction.hasRequestBody()) {
      // A transaction without a body still gets an empty array, so the request body window always
      // has data set.
      requestBody.setData(transaction.getRequestBody());
    } else {
      requestBody.setData(new byte[0]);
    }

    // populate the stream
    ClosingProxyStream stream = new ClosingProxyStream(this, connection, event, (streamId == 1), outputStream, os, null, streamId);
    // The fromClient flag is true only for stream 1, the first stream opened on this session; the
    // listener is null.
    return new Http2StreamHandle(stream, requestBody, input);
  }
}
