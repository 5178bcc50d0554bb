/*
 * Re-evaluates a button's enabled state after every change to a table's model, using the same
 * ServerSSLCertificatesSettingsPanel.hasSelection check as the selection listener.
 */
package com.xk72.charles.gui.settings;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.TableModelEvent;
import javax.swing.event.TableModelListener;

final class CertificateTableButtonListener implements TableModelListener {
  private JButton button;
  private JTable table;

  CertificateTableButtonListener(JButton button, JTable table) {
    this.button = button;
    this.table = table;
  }

  /**
   * The event's type and row range are ignored, so inserts, updates and deletes all lead to the
   * same check.
   */
  @Override
  public final void tableChanged(TableModelEvent e) { button.setEnabled(ServerSSLCertificatesSettingsPanel.hasSelection(table));
  }
}
