/*
 * Stands in for an already connected socket while swapping in the given streams, so that callers
 * reading or writing through this object go through those streams. Connection state, addresses,
 * timeouts, shutdowns and close are passed to the wrapped socket. Methods not overridden act on
 * the Socket this object itself is, which the constructor leaves unconnected.
 */
package com.xk72.proxy.io;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.net.SocketException;

/**
 * A connected socket seen through other streams, such as ones that record what goes by, so that
 * TLS can be layered over them. Everything else is the socket's.
 */
public final class WrappedSocket extends Socket {
  /**
   * The real connection; every overridden method other than the two stream getters acts on it.
   */
  private final Socket socket;
  /**
   * Returned as given by getInputStream and getOutputStream on each call; the wrapped socket's own
   * streams are not touched here.
   */
  private final InputStream in;
  private final OutputStream out;

  public WrappedSocket(Socket socket, InputStream in, OutputStream out) {
    this.socket = socket;
    this.in = in;
    this.out = out;
  }

  @Override
  public InputStream getInputStream() {
    return in;
  }

  @Override
  public OutputStream getOutputStream() {
    return out;
  }

  @Override
  public boolean isConnected() {
    return socket.isConnected();
  }

  @Override
  public boolean isClosed() {
    return socket.isClosed();
  }

  @Override
  public boolean isInputShutdown() {
    return socket.isInputShutdown();
  }

  @Override
  public boolean isOutputShutdown() {
    return socket.isOutputShutdown();
  }

  @Override
  public InetAddress getInetAddress() {
    return socket.getInetAddress();
  }

  @Override
  public int getPort() {
    return socket.getPort();
  }

  @Override
  public InetAddress getLocalAddress() {
    return socket.getLocalAddress();
  }

  @Override
  public int getLocalPort() {
    return socket.getLocalPort();
  }

  @Override
  public SocketAddress getRemoteSocketAddress() {
    return socket.getRemoteSocketAddress();
  }

  /**
   * The timeout is set on the wrapped socket, not on this object.
   */
  @Override
  public void setSoTimeout(int timeout) throws SocketException {
    socket.setSoTimeout(timeout);
  }

  @Override
  public int getSoTimeout() throws SocketException {
    return socket.getSoTimeout();
  }

  @Override
  public void shutdownInput() throws IOException {
    socket.shutdownInput();
  }

  @Override
  public void shutdownOutput() throws IOException {
    socket.shutdownOutput();
  }

  @Override
  public void close() throws IOException {
    // Closes the wrapped socket only; the given streams are not closed by this method itself.
    socket.close();
  }
}
