package com.xk72.proxy;

import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;

import java.io.IOException;
import java.net.Socket;

/**
 * A server's side of an exchange that is a pair of streams, such as one read back from a capture.
 */
public class ServerConnection extends SocketRemoteConnection
{
  public ServerConnection(Socket socket, Socket transport, HttpHeaderReader input, CountingOutputStream output) throws IOException
  {
    super(socket, transport, input, output);
  }

  /**
   * The streams are already there.
   */
  @Override
  public void connect(ProxyEvent event)
  {
  }

  @Override
  public boolean matches(ProxyEvent event)
  {
    return false;
  }

  @Override
  public boolean isConnected()
  {
    return getInput() != null;
  }

  @Override
  public void populateEvent(ProxyEvent event)
  {
  }

  @Override
  public boolean isHttpProxied()
  {
    return false;
  }

  @Override
  public boolean isSecure()
  {
    return false;
  }

  @Override
  public void terminate(ProxyEvent event)
  {
    close();
  }
}
