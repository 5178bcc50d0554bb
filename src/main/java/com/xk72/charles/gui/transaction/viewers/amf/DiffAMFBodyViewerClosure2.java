/*
 * Works like DiffAMFBodyViewerClosure: a diff tree table that sizes its columns to content before
 * each layout. It holds its creating viewer in a field the layout override does not read.
 */
package com.xk72.charles.gui.transaction.viewers.amf;

import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.transaction.diff.DiffJTreeTable;
import com.xk72.charles.gui.utils.TableUtils;

class DiffAMFBodyViewerClosure2 extends DiffJTreeTable {
    final DiffAMFBodyViewer viewer;

    DiffAMFBodyViewerClosure2(final DiffAMFBodyViewer viewer, final TreeTableModel treeTableModel) {
        super(treeTableModel);
        this.viewer = viewer;
    }

    @Override
    public void doLayout() {
        TableUtils.sizeColumnsToContent(this);
        super.doLayout();
    }
}
