/*
 * Sorts model nodes by total request size, smallest first. For example, sizes 5 and 9 give -1.
 */
package com.xk72.charles.model;

import java.util.Comparator;

final class TotalRequestSizeComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        ModelNode mn1 = (ModelNode) o1;
        ModelNode mn2 = (ModelNode) o2;
        long size1 = mn1.getTotalRequestSize();
        long size2 = mn2.getTotalRequestSize();
        // Comparing explicitly rather than casting a long difference to int avoids overflow on
        // very large sizes.
        if (size1 < size2) {
            return -1;
        }
        else if (size1 == size2) {
            return 0;
        }
        else {
            return 1;
        }
    }
}
