/*
 * Walks every cell in row-major order, keeping a running character offset, and compares that
 * offset with the hit's start and end to choose the cells to select.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.find.ModelNodeHit;
import com.xk72.charles.gui.transaction.editors2.ComponentViewer;
import com.xk72.charles.model.Transaction;

import javax.swing.JTable;
import javax.swing.table.TableModel;

import org.eclipse.jdt.annotation.NonNull;

/**
 * Table viewer that selects the cells covering the character range of a find hit.
 */
class TableHitViewer extends ComponentViewer {

    private final @NonNull JTable table;

    TableHitViewer(@NonNull final Transaction transaction, final int where, @NonNull final JTable table) {
        super(transaction, where, table);
        this.table = table;
    }

    @Override
    public final void selectHit(@NonNull final ModelNodeHit hit) {
        // Focus is taken first so the selection is shown in the focused table.
        table.grabFocus();

        int offset = 0;
        boolean found = false;

        final TableModel model = table.getModel();
        for (int row = 0; row < model.getRowCount(); row++) {
            for (int column = 0; column < model.getColumnCount(); column++) {
                final Object value = model.getValueAt(row, column);
                int length = (value == null ? 0 : value.toString().length());
                int newOffset = offset + length;
                // Example: one row with cells ab and cde, and a hit from 1 to 5. ab ends at 2,
                // which is past 1, so it is selected. The offset then becomes 4, which is at most
                // 5, so cde is selected as well.
                if (!found && newOffset > hit.getStart() || found && offset <= hit.getEnd()) {
                    // The last argument is false on the first match, which starts a new selection,
                    // and true afterwards, which extends it.
                    table.changeSelection(row, column, false, found);
                    found = true;
                }

                // non-empty cell text is followed by two separator characters
                offset = newOffset;
                // The two extra characters are added whenever the running end is above zero.
                // Leading empty cells therefore add nothing, but an empty cell after text still
                // adds two.
                if (newOffset > 0) {
                    offset += 2;
                }
            }
        }
    }
}
