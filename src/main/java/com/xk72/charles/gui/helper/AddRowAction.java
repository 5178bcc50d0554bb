/*
 * Listener for an add button that creates a blank row from the table's model. With a row editor,
 * it hands the new row and the model to the editor's put. Otherwise it ends any edit and adds the
 * row directly. If a column was given, it then selects the row and starts editing that column with
 * its text selected and focused.
 */
package com.xk72.charles.gui.helper;

import com.xk72.charles.gui.lib.table.ColumnFilterTarget;
import com.xk72.charles.gui.lib.table.ItemSink;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

import javax.swing.DefaultCellEditor;
import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.table.TableCellEditor;
import javax.swing.text.JTextComponent;

final class AddRowAction implements ActionListener {
    /**
     * Column to start editing after an add; -1 skips editing.
     */
    private int editColumn;
    private JTable table;
    private ItemSink rowEditor;

    AddRowAction(final JTable table, final ItemSink rowEditor, final int editColumn) {
        this.table = table;
        this.rowEditor = rowEditor;
        this.editColumn = editColumn;
    }

    public final void actionPerformed(final ActionEvent actionEvent) {
        final ColumnFilterTarget columnFilterTarget = (ColumnFilterTarget)this.table.getModel();
        if (this.rowEditor != null) {
            final Object row = columnFilterTarget.newRow();
            this.rowEditor.put(row, columnFilterTarget);
        }
        else {
            final TableCellEditor cellEditor = this.table.getCellEditor();
            if (cellEditor != null) {
                // Commits a pending edit before the model changes, so the edit is not applied to a
                // shifted row.
                cellEditor.stopCellEditing();
            }
            final int addedRow = columnFilterTarget.addRow(columnFilterTarget.newRow());
            // A negative index means the model did not add the row, so nothing is selected or
            // edited.
            if (addedRow >= 0) {
                this.table.grabFocus();
                if (this.editColumn != -1) {
                    // addRow returns a model index, and sorting or filtering can show that row at
                    // a different view row.
                    final int convertRowIndexToView = this.table.convertRowIndexToView(addedRow);
                    this.table.changeSelection(convertRowIndexToView, this.editColumn, false, false);
                    this.table.editCellAt(convertRowIndexToView, this.editColumn);
                    final TableCellEditor cellEditor2 = this.table.getCellEditor();
                    if (cellEditor2 instanceof DefaultCellEditor) {
                        final Component component = ((DefaultCellEditor)cellEditor2).getComponent();
                        // Selecting all the text lets typing replace the default value at once.
                        if (component instanceof JTextComponent) {
                            ((JTextComponent)component).selectAll();
                        }
                        if (component instanceof JComponent) {
                            ((JComponent)component).grabFocus();
                        }
                    }
                }
            }
        }
    }
}
