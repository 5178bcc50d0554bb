/*
 * Keeps a button's enabled state in step with a table's row selection, re-checking it through
 * ServerSSLCertificatesSettingsPanel.hasSelection whenever the selection changes.
 */
package com.xk72.charles.gui.settings;

import javax.swing.JButton;
import javax.swing.JTable;
import javax.swing.event.ListSelectionEvent;
import javax.swing.event.ListSelectionListener;

final class CertificateSelectionListener implements ListSelectionListener {
  private JButton button;
  private JTable table;

  CertificateSelectionListener(JButton button, JTable table) {
    this.button = button;
    this.table = table;
  }

  @Override
  public final void valueChanged(ListSelectionEvent e) {
    // Adjusting events arrive while a selection is still being extended, so skipping them means
    // the button is re-evaluated once the selection settles.
    if (!e.getValueIsAdjusting()) {
      button.setEnabled(ServerSSLCertificatesSettingsPanel.hasSelection(table));
    }
  }
}
