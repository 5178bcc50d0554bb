/*
 * A client connection: header reader and counting output, local and remote endpoints, a settable
 * timeout, close, a description, and error reporting on an event.
 */
package com.xk72.proxy;

import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A connection from a client
 */
public interface ProxyExchange
{
  void setTimeout(int timeout);

  int getTimeout();

  HttpHeaderReader getInput();

  CountingOutputStream getOutput();

  InetAddress getLocalAddress();

  int getLocalPort();

  InetAddress getRemoteAddress();

  int getRemotePort();

  void close() throws IOException;

  String describe();

  void reportError(ProxyEvent event, int statusCode, String message, Exception e, boolean isHttp10, boolean preferClose);
}
