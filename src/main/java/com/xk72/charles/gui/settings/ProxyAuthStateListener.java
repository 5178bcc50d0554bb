/*
 * Enables the external proxy's authentication labels and fields only while the
 * requires-authentication box is selected, and the domain controls only when the domain editor is
 * also shown.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ProxyAuthStateListener implements ChangeListener {
  private ExternalProxySettingsPanel panel;

  ProxyAuthStateListener(ExternalProxySettingsPanel panel) { this.panel = panel; }

  @Override
  public final void stateChanged(ChangeEvent e) {
    // The domain label, field and help each need both conditions, while username and password need
    // only the checkbox. Example: with showDomainEditor false and the box checked, username and
    // password are enabled and all three domain controls are disabled.
    panel.lProxyDomain.setEnabled((panel.showDomainEditor) && (panel.bRequiresAuthentication.isSelected()));
    panel.lProxyUsername.setEnabled(panel.bRequiresAuthentication.isSelected());
    panel.lProxyPassword.setEnabled(panel.bRequiresAuthentication.isSelected());
    panel.fProxyDomain.setEnabled((panel.showDomainEditor) && (panel.bRequiresAuthentication.isSelected()));
    panel.fProxyUsername.setEnabled(panel.bRequiresAuthentication.isSelected());
    panel.fProxyPassword.setEnabled(panel.bRequiresAuthentication.isSelected());
    panel.lProxyEditorHelp.setEnabled((panel.showDomainEditor) && (panel.bRequiresAuthentication.isSelected()));
  }
}
