/*
 * Predicate over a local InetAddress; implementations return true to accept it.
 */
package com.xk72.proxy;

import java.net.InetAddress;

public interface AddressFilter
{
  public boolean accepts(InetAddress listenerAddress);
}
