/*
 * Creates the four SSL settings panels once per registry and hands them out as an array.
 */
package com.xk72.charles.gui.settings;

public final class SettingsPanelRegistry {
  /**
   * The panels are built when the registry is constructed, so each one exists before getPanels is
   * first called.
   */
  private final SSLProxyingPanel sslProxyingPanel = new SSLProxyingPanel();
  private final ServerSSLCertificatesSettingsPanel serverCertsPanel = new ServerSSLCertificatesSettingsPanel();
  private final ClientSSLCertificatesSettingsPanel clientCertsPanel = new ClientSSLCertificatesSettingsPanel();
  private final RootSSLCertificateSettingsPanel rootCertPanel = new RootSSLCertificateSettingsPanel();

  /**
   * Returns a new array on each call, in a fixed order, holding the same four panel instances
   * every time; changing the returned array does not affect the registry.
   */
  public final SettingsPanel[] getPanels() {
    return (new SettingsPanel[]{
                                 this.sslProxyingPanel, this.serverCertsPanel, this.clientCertsPanel, this.rootCertPanel});
  }
}
