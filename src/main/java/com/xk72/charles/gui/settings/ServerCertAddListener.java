/*
 * Adds a certificate chosen through the import helper to the server certificates table model, and
 * focuses the table when the add succeeds.
 */
package com.xk72.charles.gui.settings;

import com.xk72.certificate.ActualCertificate;

final class ServerCertAddListener implements ImportCertificateHelper.CertificateSelectedListener {
  private ServerSSLCertificatesSettingsPanel$6 context;

  ServerCertAddListener(ServerSSLCertificatesSettingsPanel$6 context) { this.context = context;
  }

  @Override
  public final void certificateSelected(ActualCertificate ca) {
    // Only a non-negative index from addRow moves focus to the table; a negative result leaves
    // focus where it is.
    if (context.val$rowsTableModel.addRow(ca) >= 0) { context.val$table.grabFocus(); }

  }
}
