/*
 * Table for the cookie viewer, built from a model, a row sorter and a column-state property name,
 * that lays out its columns by sizing them to their content.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.lib.table.MemoryJTable;
import com.xk72.charles.gui.utils.TableUtils;

import javax.swing.RowSorter;
import javax.swing.table.TableModel;

class CookieTable extends MemoryJTable {
    final CookieViewer viewer;

    CookieTable(CookieViewer viewer, TableModel dm, RowSorter sorter, String columnStatesProperty) {
        super(dm, sorter, columnStatesProperty);
        this.viewer = viewer;
    }

    @Override
    protected void layoutColumns() {
        // Replaces layoutColumns entirely without calling the superclass version, so content
        // sizing is the only column layout applied.
        TableUtils.sizeColumnsToContent(this);
    }
}
