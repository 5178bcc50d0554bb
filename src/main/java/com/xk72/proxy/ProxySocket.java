package com.xk72.proxy;

import java.io.IOException;
import java.net.InetAddress;

/**
 * A socket the proxy opens to a server, or to an upstream proxy, connected when it is made.
 */
public class ProxySocket extends ConnectingSocket
{
  public ProxySocket(InetAddress address, int port) throws IOException
  {
    super(address, port);
  }
}
