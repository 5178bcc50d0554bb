/*
 * Orders transactions by ascending total response size and casts both arguments to Transaction;
 * explicit comparisons return -1, 1 or 0 without subtracting the longs.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

import java.util.Comparator;

final class ResponseSizeComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object t2) {
        final Transaction trans1 = (Transaction) o1;
        final Transaction trans2 = (Transaction) t2;
        
        final long size1 = trans1.getTotalResponseSize();
        final long size2 = trans2.getTotalResponseSize();

        if (size1 < size2) {
            return -1;
        }
        else if (size1 > size2) {
            return 1;
        }
        return 0;
    }
}
