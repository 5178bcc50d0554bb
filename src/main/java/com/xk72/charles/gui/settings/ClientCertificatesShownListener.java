/*
 * Refreshes the client certificate table each time its panel becomes visible, by loading the
 * certificate list from the client SSL configuration into the panel's table model.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ClientSSLCertificatesConfiguration;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ClientCertificatesShownListener extends ComponentAdapter {
  private ClientSSLCertificatesConfiguration configuration;
  private ClientSSLCertificatesSettingsPanel editTable;

  ClientCertificatesShownListener(ClientSSLCertificatesSettingsPanel panel, ClientSSLCertificatesConfiguration configuration) {
    this.editTable = panel;
    this.configuration = configuration;
  }

  /**
   * Runs on every show, not only the first, so the table reflects the configuration as it stands
   * when the panel appears.
   */
  @Override
  public final void componentShown(ComponentEvent e) {
    editTable.tableModel.setCertificates(configuration.getCertificates());
  }
}
