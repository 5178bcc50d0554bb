/*
 * Drag-and-drop handler that reorders rows within one table. A drag packs the selected rows,
 * converted to model indices, into a RowsTransferable. canImport accepts only drops onto the same
 * table that carry rowFlavor, and it shows the matching cursor. importData converts the drop row
 * to a model index, asks the model to moveRows there, and reselects the moved rows. exportDone
 * resets the cursor.
 */
package com.xk72.charles.gui.helper;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;
import java.awt.datatransfer.UnsupportedFlavorException;
import java.awt.dnd.DragSource;
import java.io.IOException;
import java.util.Arrays;

import javax.swing.JComponent;
import javax.swing.JTable;
import javax.swing.TransferHandler;

import com.xk72.charles.gui.lib.table.ColumnFilterTarget;

public class AddRemoveUpDownTableHelper$TableRowTransferHandler extends TransferHandler
{
    /**
     * Flavor shared with RowsTransferable that marks the payload as this handler's row list.
     */
    static final DataFlavor rowFlavor;
    private final JTable table;

    public AddRemoveUpDownTableHelper$TableRowTransferHandler(final JTable table) {
        this.table = table;
    }

    @Override
    protected Transferable createTransferable(final JComponent component) {
        if (component != this.table) {
            return null;
        }
        final int[] toArray = Arrays.stream(this.table.getSelectedRows()).map(this.table::convertRowIndexToModel).toArray();
        return new RowsTransferable(toArray);
    }

    public boolean canImport(final TransferHandler.TransferSupport support) {
        final boolean b = support.getComponent() == this.table && support.isDrop() && support.isDataFlavorSupported(AddRemoveUpDownTableHelper$TableRowTransferHandler.rowFlavor);
        this.table.setCursor(b ? DragSource.DefaultMoveDrop : DragSource.DefaultMoveNoDrop);
        return b;
    }

    public int getSourceActions(final JComponent component) {
        // 3 is TransferHandler.COPY_OR_MOVE.
        return 3;
    }

    public boolean importData(final TransferHandler.TransferSupport transferSupport) {
        final JTable table = (JTable)transferSupport.getComponent();
        // Clamps the insert row to 0..rowCount, where rowCount means a drop after the last row.
        final int min = Math.min(Math.max(0, ((JTable.DropLocation)transferSupport.getDropLocation()).getRow()), this.table.getRowCount());
        table.setCursor(null);
        int[] transferRows;
        try {
            transferRows = (int[])transferSupport.getTransferable().getTransferData(AddRemoveUpDownTableHelper$TableRowTransferHandler.rowFlavor);
        }
        catch (UnsupportedFlavorException ex) {
            return false;
        }
        catch (IOException ex) {
            return false;
        }
        // A drop past the last view row targets the end of the model. Otherwise the view row is
        // mapped to its model index, so it uses the same index space as the dragged rows.
        final int n = (min == this.table.getRowCount()) ? this.table.getModel().getRowCount() : this.table.convertRowIndexToModel(min);
        final int[] movedRows = ((ColumnFilterTarget)this.table.getModel()).moveRows(transferRows, n);
        this.table.getSelectionModel().clearSelection();
        for (int length = movedRows.length, i = 0; i < length; ++i) {
            final int row = movedRows[i];
            this.table.getSelectionModel().addSelectionInterval(row, row);
        }
        return false;
    }

    protected void exportDone(final JComponent component, final Transferable transferable, final int n) {
        // 2 is MOVE and 0 is NONE, so the cursor is reset after a finished move or a cancelled
        // drag.
        if (n == 2 || n == 0) {
            this.table.setCursor(null);
        }
    }

    static {
        rowFlavor = new DataFlavor(Integer[].class, "Table rows");
    }
}
