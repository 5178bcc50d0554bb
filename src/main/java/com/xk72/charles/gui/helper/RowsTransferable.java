/*
 * Carries dragged model row indices under the table row flavor. getTransferData returns the stored
 * array for any flavor asked, so the caller checks isDataFlavorSupported first.
 */
package com.xk72.charles.gui.helper;

import java.awt.datatransfer.DataFlavor;
import java.awt.datatransfer.Transferable;

final class RowsTransferable implements Transferable
{    private int[] rows;

    RowsTransferable(final int[] rows) {
        this.rows = rows;
    }

    public final DataFlavor[] getTransferDataFlavors() {
        return new DataFlavor[] { AddRemoveUpDownTableHelper$TableRowTransferHandler.rowFlavor };
    }

    public final boolean isDataFlavorSupported(final DataFlavor dataFlavor) {
        return dataFlavor.equals(AddRemoveUpDownTableHelper$TableRowTransferHandler.rowFlavor);
    }

    public final Object getTransferData(final DataFlavor dataFlavor) {
        return this.rows;
    }
}
