/*
 * Writes an edited value back into a table, either as a new row or over an existing one, depending
 * on the row index fixed at construction.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.gui.lib.table.ColumnFilterTarget;

final class TableRowEditListener implements SettingsFormPanelTableRowEditor.EditListener {
  private int rowIndex;
  private ColumnFilterTarget table;

  TableRowEditListener(int rowIndex, ColumnFilterTarget table) {
    this.rowIndex = rowIndex;
    this.table = table;
  }

  @Override
  public final void updated(Object newValue) {
    // A negative index means append, and zero or more means replace that row: for example, -1 adds
    // a row and 3 overwrites row 3.
    if (rowIndex < 0) {
      table.addRow(newValue);
    } else {
      table.setRowAt(rowIndex, newValue);
    }
  }
}
