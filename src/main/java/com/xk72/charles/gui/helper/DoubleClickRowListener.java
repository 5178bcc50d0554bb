/*
 * Mouse listener that TableHelper adds when a row remover is set; on a double-click outside column
 * 0 it passes the clicked row's model index and the helper's model to rowRemover.putAt.
 */
package com.xk72.charles.gui.helper;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JTable;

/**
 * If a row is double-clicked, start editing it
 */
final class DoubleClickRowListener extends MouseAdapter {
    private TableHelper helper;

    DoubleClickRowListener(TableHelper helper) {
        this.helper = helper;
    }

    public final void mouseClicked(final MouseEvent e) {
        if (e.getClickCount() > 1) {
            JTable table = helper.table;
            // View indexes are converted so that the model row is used even when the table is
            // sorted or filtered.
            int row = table.convertRowIndexToModel(table.rowAtPoint(e.getPoint()));
            int col = table.convertColumnIndexToModel(table.columnAtPoint(e.getPoint()));

            // don't edit the enabled column
            if (row != -1 && col > 0) {
                helper.rowRemover.putAt(row, helper.model);
            }
        }
    }
}
