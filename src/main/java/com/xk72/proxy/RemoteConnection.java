package com.xk72.proxy;

import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;

import java.io.IOException;

/**
 * The proxy's connection to a server (or an upstream proxy) for the requests of one client
 * connection, kept open between requests where it can be.
 */
public interface RemoteConnection
{
  /**
   * Connects for the event, filling in where and how it connected.
   */
  void connect(ProxyEvent event) throws IOException;

  /**
   * Connects for the request unless already connected.
   */
  void sendRequest(ProxyEvent event) throws IOException;

  /**
   * True when the connection can <em>not</em> carry the event's request: it goes elsewhere.
   */
  boolean matches(ProxyEvent event);

  boolean isConnected();

  boolean isAlive();

  /**
   * Whether the open connection can take another request.
   */
  boolean isReusable();

  /**
   * Takes another request on the open connection.
   */
  void reuse(ProxyEvent event);

  boolean supportsKeepAlive();

  void populateEvent(ProxyEvent event);

  boolean isHttpProxied();

  boolean isSecure();

  void onIdle();

  /**
   * The streams of the underlying socket.
   */
  HttpHeaderReader getInput();

  CountingOutputStream getOutput();

  /**
   * The streams that requests and responses go on, above any TLS.
   */
  HttpHeaderReader getInputStream();

  CountingOutputStream getOutputStream();

  /**
   * Closes the connection while a request is on it.
   */
  void terminate(ProxyEvent event);

  void close();
}
