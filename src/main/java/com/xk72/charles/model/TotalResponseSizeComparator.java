/*
 * Orders ModelNodes by getTotalResponseSize() ascending, returning -1, 0 or 1; sizes 10 and 10
 * give 0.
 */
package com.xk72.charles.model;

import java.util.Comparator;

final class TotalResponseSizeComparator implements Comparator
{
    public final int compare(Object o1, Object o2)
    {
        ModelNode n1 = (ModelNode) o1, n2 = (ModelNode) o2;
        long g1 = n1.getTotalResponseSize(), g2 = n2.getTotalResponseSize();
        if (g1 < g2) return -1;
        else if (g1 == g2) return 0;
        else return 1;
    }
}
