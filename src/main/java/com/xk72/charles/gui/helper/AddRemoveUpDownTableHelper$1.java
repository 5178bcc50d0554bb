/*
 * Action that moves the selected rows up one place. The model's shiftRows with offset -1 returns
 * the rows' new indices, and the selection is rebuilt from those indices so the same items stay
 * selected.
 */
package com.xk72.charles.gui.helper;

import com.xk72.charles.gui.lib.table.ColumnFilterTarget;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.JTable;

class AddRemoveUpDownTableHelper$1 extends AbstractAction {
    final JTable val$table;

    AddRemoveUpDownTableHelper$1(final JTable val$table) {
        this.val$table = val$table;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final int[] selectedRows = this.val$table.getSelectedRows();
        final int[] shiftRows = ((ColumnFilterTarget)this.val$table.getModel()).shiftRows(selectedRows, -1);
        // Cleared first so that only the shifted rows end up selected.
        this.val$table.getSelectionModel().clearSelection();
        for (int length = shiftRows.length, i = 0; i < length; ++i) {
            final int n = shiftRows[i];
            this.val$table.getSelectionModel().addSelectionInterval(n, n);
        }
    }
}
