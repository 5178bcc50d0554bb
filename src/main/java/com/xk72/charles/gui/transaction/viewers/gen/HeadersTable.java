/*
 * Margin-aware table for the headers viewer that fits its columns to their content before every
 * layout.
 */
package com.xk72.charles.gui.transaction.viewers.gen;

import com.xk72.charles.gui.utils.TableUtils;

import javax.swing.table.TableModel;

import org.violetlib.vaquaclient.JTableWithMargins;

class HeadersTable extends JTableWithMargins {
    final HeadersViewer viewer;

    HeadersTable(HeadersViewer viewer, TableModel tableModel) {
        super(tableModel);
        this.viewer = viewer;
    }

    @Override
    public void doLayout() {
        // Sizing runs before super.doLayout so that the standard layout uses the new widths.
        TableUtils.sizeColumnsToContent(this);
        super.doLayout();
    }
}
