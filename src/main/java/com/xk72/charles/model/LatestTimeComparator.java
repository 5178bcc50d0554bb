/*
 * Orders ModelNodes by getLatestTime() ascending. A null time sorts before any date, and two nulls
 * or the same Date object compare equal.
 */
package com.xk72.charles.model;

import java.util.Comparator;
import java.util.Date;

final class LatestTimeComparator implements Comparator
{
    public final int compare(Object o1, Object o2)
    {
        ModelNode n1 = (ModelNode) o1, n2 = (ModelNode) o2;
        Date g1 = n1.getLatestTime(), g2 = n2.getLatestTime();
        if (g1 == g2) return 0;
        else if (g1 == null) return -1;
        else if (g2 == null) return 1;
        else return g1.compareTo(g2);
    }
}
