/*
 * Action that deletes the selected rows whose model reports them removable. It ends any edit in
 * progress and maps each selected view row to its model row. It keeps the removable rows in
 * selection order, then passes both the full mapped selection and the removable subset to the
 * model's removeRows.
 */
package com.xk72.charles.gui.helper;

import com.xk72.charles.gui.lib.table.ColumnFilterTarget;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;
import javax.swing.Icon;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;

class AddRemoveTableHelper$5 extends AbstractAction {
    final JTable val$table;

    AddRemoveTableHelper$5(final String s, final Icon icon, final JTable val$table) {
        super(s, icon);
        this.val$table = val$table;
    }

    @Override
    public void actionPerformed(final ActionEvent actionEvent) {
        final TableCellEditor cellEditor = this.val$table.getCellEditor();
        if (cellEditor != null) {
            // Commits an open edit first, so its value is not left pending on a row that is about
            // to be removed.
            cellEditor.stopCellEditing();
        }
        final int[] selectedRows = this.val$table.getSelectedRows();
        final int[] modelRows = new int[selectedRows.length];
        final int[] removableRows = new int[selectedRows.length];
        int removableCount = 0;
        for (int i = 0; i < selectedRows.length; ++i) {
            final int convertRowIndexToModel = this.val$table.convertRowIndexToModel(selectedRows[i]);
            modelRows[i] = convertRowIndexToModel;
            if (((ColumnFilterTarget)this.val$table.getModel()).isRemovable(convertRowIndexToModel)) {
                removableRows[removableCount++] = convertRowIndexToModel;
            }
        }
        // With nothing removable, the selection and model are left untouched.
        if (removableCount > 0) {
            final int[] rowsToRemove = new int[removableCount];
            // Trims to the filled entries, e.g. three selected rows with two removable give a
            // two-element array.
            System.arraycopy(removableRows, 0, rowsToRemove, 0, removableCount);
            // Cleared before removal so the selection never refers to rows that are gone.
            this.val$table.clearSelection();
            ((ColumnFilterTarget)this.val$table.getModel()).removeRows(modelRows, rowsToRemove);
        }
    }
}
