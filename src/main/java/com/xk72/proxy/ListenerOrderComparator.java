/*
 * Sorts listeners by getOrder, lowest first. Listeners without an order get Integer.MAX_VALUE, so
 * they come after all ordered ones.
 */
package com.xk72.proxy;

import java.util.Comparator;

final class ListenerOrderComparator implements Comparator
{
  public final int compare(Object o1, Object o2)
  {
    ProxyListener l1 = (ProxyListener)o1;
    ProxyListener l2 = (ProxyListener)o2;

    int i1 = Integer.MAX_VALUE;
    int i2 = Integer.MAX_VALUE;

    if (l1 instanceof OrderedProxyListener)
      i1 = ((OrderedProxyListener)l1).getOrder();
    if (l2 instanceof OrderedProxyListener)
      i2 = ((OrderedProxyListener)l2).getOrder();

    // Compares instead of subtracting, because MAX_VALUE minus a negative order would overflow.
    if (i1 < i2)
      return -1;
    else if (i1 > i2)
      return 1;
    else
      return 0;
  }
}
