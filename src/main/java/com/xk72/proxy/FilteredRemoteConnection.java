/*
 * Socket remote connection that records its target address and port and counts as connected while
 * its socket is non-null.
 */
package com.xk72.proxy;

import java.net.InetAddress;

/**
 * A socket remote connection to a particular remote address and port
 */
public abstract class FilteredRemoteConnection extends SocketRemoteConnection
{
  protected InetAddress remoteAddress;
  protected int remotePort;

  public FilteredRemoteConnection()
  {
  }

  public void terminate(ProxyEvent event)
  {
    close();
    notifyTerminated(event);
  }

  @Override
  public final boolean isConnected()
  {
    return socket != null;
  }

  public final InetAddress getRemoteAddress()
  {
    return remoteAddress;
  }

  @Override
  public boolean matches(ProxyEvent event)
  {
    // Returns true when the event's remote address or its port differs from this connection's.
    // Addresses are compared with the null-safe helper below, so two nulls count as equal.
    return !equalsNullSafe(event.getRemoteAddress(), remoteAddress) || event.getRemotePort() != remotePort;
  }

  protected static boolean equalsNullSafe(Object o1, Object o2)
  {
    if (o1 == null && o2 == null)
      return true;
    else if (o1 == null || o2 == null)
      return false;
    else
      return o1.equals(o2);
  }
}
