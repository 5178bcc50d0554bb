/*
 * A table that sizes each column to its content the first time it is laid out, then leaves every
 * later layout to normal column sizing.
 */
package com.xk72.charles.gui.helper;

import com.xk72.charles.gui.utils.TableUtils;

import javax.swing.table.TableModel;

import org.violetlib.vaquaclient.JTableWithMargins;

class AddRemoveTableHelper$1 extends JTableWithMargins {
    private boolean resizedToFit;
    final TableHelper this$0;

    AddRemoveTableHelper$1(final TableHelper this$0, final TableModel tableModel) {
        this.this$0 = this$0;
        super(tableModel);
    }

    @Override
    public void doLayout() {
        if (!this.resizedToFit) {
            // Set before sizing so that a layout triggered during sizing does not size again.
            this.resizedToFit = true;
            TableUtils.sizeColumnsToContent(this);
        }
        super.doLayout();
    }
}
