/*
 * After rows are inserted into the table model, focuses the table and selects exactly the inserted
 * range.
 */
package com.xk72.charles.gui.settings;

import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class TableRowSelectionListener implements TableModelListener {
  private JTable table;

  TableRowSelectionListener(JTable table) {
    this.table = table;
  }

  @Override
  public final void tableChanged(TableModelEvent e) {
    // Updates and deletes are ignored. An insert of rows 4 through 6 selects those three rows and
    // replaces the previous selection.
    if (e.getType() == TableModelEvent.INSERT) {
      table.grabFocus();
      table.getSelectionModel().setSelectionInterval(e.getFirstRow(), e.getLastRow());
    }
  }
}
