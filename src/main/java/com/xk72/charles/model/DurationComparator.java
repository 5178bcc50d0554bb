/*
 * Orders ModelNodes by getDuration() ascending, returning -1, 0 or 1; durations 200 and 50 compare
 * as 1.
 */
package com.xk72.charles.model;

import java.util.Comparator;

final class DurationComparator implements Comparator
{
    public final int compare(Object o1, Object o2)
    {
        ModelNode n1 = (ModelNode) o1, n2 = (ModelNode) o2;
        long g1 = n1.getDuration(), g2 = n2.getDuration();
        if (g1 < g2) return -1;
        else if (g1 == g2) return 0;
        else return 1;
    }
}
