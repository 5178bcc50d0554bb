/*
 * Loads the SSL root certificate from the proxy configuration into the root certificate panel
 * every time that panel is shown.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.config.ProxyConfiguration;

import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class RootCertificateShownListener extends ComponentAdapter {
  private ProxyConfiguration configuration;
  private RootSSLCertificateSettingsPanel panel;

  RootCertificateShownListener(RootSSLCertificateSettingsPanel panel, ProxyConfiguration configuration) {
    this.panel = panel;
    this.configuration = configuration;
  }

  /**
   * Runs on each show, so the panel starts from the configuration's value at that moment.
   */
  @Override
  public final void componentShown(ComponentEvent e)
  {
    this.panel.setRootCertificate(this.configuration.getSSLRootCertificate());
  }
}
