/*
 * Enables the minimise-to-tray option only while the show-tray-icon option is selected,
 * re-checking on every change event.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class TrayIconChangeListener implements ChangeListener {
  private UISettingsPanel panel;

  TrayIconChangeListener(UISettingsPanel panel) { this.panel = panel; }

  @Override
  public final void stateChanged(ChangeEvent e) {
    panel.bMinimiseToTray.setEnabled(panel.bShowTrayIcon.isSelected());
  }
}
