/*
 * Reloads the server certificates table model each time its panel becomes visible, so the list is
 * read again on every show.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class ServerCertsShownListener extends ComponentAdapter {
  private ServerSSLCertificatesSettingsPanel editTable;

  ServerCertsShownListener(ServerSSLCertificatesSettingsPanel panel) { this.editTable = panel;
  }

  @Override
  public final void componentShown(ComponentEvent e) { editTable.tableModel.reload();
  }
}
