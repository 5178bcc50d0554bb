/*
 * Orders transactions by ascending duration as computed by ChartDurationTableModel.durationOf, and
 * casts both arguments to Transaction.
 */
package com.xk72.charles.gui.transaction.chart;

import com.xk72.charles.model.Transaction;

import java.util.Comparator;

final class DurationComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object t2) {
        final Transaction trans1 = (Transaction) o1;
        final Transaction trans2 = (Transaction) t2;

        final long d1 = ChartDurationTableModel.durationOf(trans1);
        final long d2 = ChartDurationTableModel.durationOf(trans2);
        // Explicit comparisons return -1, 1 or 0 without subtracting the two longs.
        if (d1 < d2) {
            return -1;
        }
        else if (d1 > d2) {
            return 1;
        }
        return 0;
    }
}
