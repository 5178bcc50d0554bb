/*
 * Table for the FLV body viewer, built from a model and a column-state property name, that sizes
 * its columns to their content.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.table.MemoryJTable;
import com.xk72.charles.gui.utils.TableUtils;

import javax.swing.table.TableModel;

class FLVBodyViewerClosure2 extends MemoryJTable {
    final FLVBodyViewer viewer;

    FLVBodyViewerClosure2(FLVBodyViewer viewer, TableModel dm, String columnStatesProperty) {
        super(dm, columnStatesProperty);
        this.viewer = viewer;
    }

    @Override
    protected void layoutColumns() {
        // Replaces the superclass column layout rather than adding to it.
        TableUtils.sizeColumnsToContent(this);
    }
}
