/*
 * Orders TypeEntry objects by ascending size; name and count are ignored, so entries of equal size
 * compare as 0.
 */
package com.xk72.charles.gui.transaction.chart;

import java.util.Comparator;

final class TypeSizeComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        final TypeEntry d1 = (TypeEntry) o1;
        final TypeEntry d2 = (TypeEntry) o2;

        if (d1.size < d2.size) {
            return -1;
        }
        else if (d1.size > d2.size) {
            return 1;
        }
        return 0;
    }
}
