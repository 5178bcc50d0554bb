/*
 * Orders TransactionViewers by ascending getSelectedRow, so rows 3 and 5 give -1; as a raw
 * Comparator, it fails with ClassCastException on any argument that is not a viewer.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.util.Comparator;

final class ViewerOrderComparator implements Comparator {
    @Override
    public final int compare(Object o1, Object o2) {
        final TransactionViewer view1 = (TransactionViewer)o1;
        final TransactionViewer view2 = (TransactionViewer)o2;
        final int row1 = view1.getSelectedRow();
        final int row2 = view2.getSelectedRow();
        if (row1 < row2) return -1;
        else if (row1 > row2) return 1;
        else return 0;
    }
}
