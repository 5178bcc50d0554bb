/*
 * Tree table for the authentication viewer that resizes its columns to fit their content every
 * time it is laid out.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.charles.gui.lib.treetable.TreeTableModel;
import com.xk72.charles.gui.utils.TableUtils;

class AuthenticationViewerClosure extends JTreeTable {
    final AuthenticationViewer viewer;

    AuthenticationViewerClosure(AuthenticationViewer viewer, TreeTableModel treeTableModel) {
        super(treeTableModel);
        this.viewer = viewer;
    }

    @Override
    public void doLayout() {
        // Columns are sized before the standard layout runs, so that layout works with the fitted
        // widths.
        TableUtils.sizeColumnsToContent(this);
        super.doLayout();
    }
}
