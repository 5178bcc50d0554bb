/*
 * After rows are inserted into the model, focuses the table, selects the inserted range and
 * scrolls to its first row; TableHelper registers it when it first builds its panel.
 */
package com.xk72.charles.gui.helper;

import javax.swing.JTable;
import javax.swing.SwingUtilities;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

/**
 * Select and scroll to rows after they are inserted
 */
final class RowSelectionListener implements TableModelListener {
    private TableHelper helper;

    RowSelectionListener(TableHelper helper) {
        this.helper = helper;
    }

    public final void tableChanged(final TableModelEvent e) {
        if (e.getType() == TableModelEvent.INSERT) {
            // The work is deferred to the event queue so that it runs after the current model
            // event has finished dispatching to the other listeners.
            SwingUtilities.invokeLater(() -> {
                JTable table = helper.table;
                table.grabFocus();

                int firstRowIndex = e.getFirstRow();
                int lastRowIndex = e.getLastRow();
                // Event rows are model indexes, so they are mapped to view positions, which differ
                // from them when a sort or filter is active.
                int firstRowIndexView = table.convertRowIndexToView(firstRowIndex);
                int lastRowIndexView = table.convertRowIndexToView(lastRowIndex);
                table.getSelectionModel().setSelectionInterval(firstRowIndexView, lastRowIndexView);
                table.scrollRectToVisible(table.getCellRect(firstRowIndexView, 0, true));
            });
        }
    }
}
