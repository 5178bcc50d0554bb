/*
 * Diff tree table for protobuf bodies that resizes its columns to fit their content before each
 * layout pass, and keeps the DiffTreeBodyViewer that created it.
 */
package com.xk72.charles.gui.transaction.viewers.protobuf;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;
import com.xk72.charles.gui.utils.TableUtils;

class DiffProtocolBuffersTreeBodyViewerClosure2 extends DiffJTreeTable {
    final DiffTreeBodyViewer owner;

    DiffProtocolBuffersTreeBodyViewerClosure2(final DiffTreeBodyViewer owner, final TreeTableModel model) {
        super(model);
        this.owner = owner;
    }

    @Override
    public void doLayout() {
        // Sizing runs first so that super.doLayout lays out the adjusted widths.
        TableUtils.sizeColumnsToContent(this);
        super.doLayout();
    }
}
