/*
 * Opens a TCP connection with Nagle's algorithm turned off. If the first attempt fails with "No
 * route to host" to a global IPv6 address, the socket is reset, bound to a local address and tried
 * again. The retry first uses the address that last worked, which all instances share through a
 * volatile static. It then tries each usable local interface address and caches the first one that
 * connects.
 */
package com.xk72.proxy;

import java.io.IOException;
import java.net.ConnectException;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.LinkedList;
import java.util.List;

/**
 * Sub-class that retries the connection from each usable local interface address when there is no route to host
 */
public class ConnectingSocket extends ResettableSocket
{
  private static volatile InetAddress lastBoundAddress = null;

  public ConnectingSocket(InetAddress address, int port) throws IOException
  {
    InetSocketAddress remote = new InetSocketAddress(address, port);
    try
    {
      connectNoDelay(remote);
    }
    catch (ConnectException e)
    {
      // Only this exact message starts the retry. Any other ConnectException, or failure of every
      // retry, rethrows the original exception.
      if ("No route to host".equals(e.getMessage()))
      {
        if (isUsableAddress(remote.getAddress()) && isResettable())
        {
          // Read once into a local, because other sockets can overwrite the shared field at the
          // same time.
          InetAddress lastBound = lastBoundAddress;
          if (lastBound != null)
          {
            try
            {
              reset();
              bind(new InetSocketAddress(lastBound, 0));
              connectNoDelay(remote);
              return;
            }
            catch (IOException opportunistic)
            {
              // ignore
            }
          }
          // A SocketException while listing interfaces is thrown from here instead of the original
          // error.
          for (InetAddress localInterfaceAddress : getLocalInterfaceAddresses())
          {
            try
            {
              reset();
              bind(new InetSocketAddress(localInterfaceAddress, 0));
              connectNoDelay(remote);
              lastBoundAddress = localInterfaceAddress;
              return;
            }
            catch (IOException opportunistic)
            {
              // ignore
            }
          }
        }
      }
      throw e;
    }
  }

  private static List<InetAddress> getLocalInterfaceAddresses() throws SocketException
  {
    List<InetAddress> retval = new LinkedList<InetAddress>();
    for (Enumeration<NetworkInterface> networkEnum = NetworkInterface.getNetworkInterfaces(); networkEnum.hasMoreElements();)
    {
      NetworkInterface networkInterface = networkEnum.nextElement();
      for (Enumeration<InetAddress> inetAddressEnum = networkInterface.getInetAddresses(); inetAddressEnum.hasMoreElements();)
      {
        InetAddress address = inetAddressEnum.nextElement();
        if (isUsableAddress(address))
          retval.add(address);
      }
    }
    return retval;
  }

  /**
   * Accepts only 16-byte (IPv6) addresses that are not wildcard, link-local, loopback or
   * multicast.
   */
  private static boolean isUsableAddress(InetAddress address)
  {
    return !address.isAnyLocalAddress() && !address.isLinkLocalAddress() && !address.isLoopbackAddress() &&
      !address.isMulticastAddress() && address.getAddress().length == 16;
  }

  private void connectNoDelay(InetSocketAddress remote) throws IOException
  {
    // The timeout is in milliseconds, so 300000 is five minutes.
    connect(remote, 300000);
    setTcpNoDelay(true);
  }
}
