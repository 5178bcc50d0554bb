/*
 * Listener group that re-sorts its list by listener order after each add. Collections.sort is
 * stable, so listeners with equal orders keep the order they were added in.
 */
package com.xk72.proxy;

import java.util.Collections;

/**
 * Keeps listeners sorted by their order
 */
public final class OrderedListenerGroup extends ProxyListenerGroup
{
  private final ListenerOrderComparator listenerOrder = new ListenerOrderComparator();

  @Override
  public final synchronized void addListener(ProxyListener listener)
  {
    super.addListener(listener);
    Collections.sort(listeners, listenerOrder);
  }
}
