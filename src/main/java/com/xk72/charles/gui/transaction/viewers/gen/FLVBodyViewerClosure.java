/*
 * Table model for the FLV body viewer in which no cell is editable.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import javax.swing.table.DefaultTableModel;

class FLVBodyViewerClosure extends DefaultTableModel {
    final FLVBodyViewer viewer;

    FLVBodyViewerClosure(FLVBodyViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public boolean isCellEditable(int row, int column) {
        return false;
    }
}
