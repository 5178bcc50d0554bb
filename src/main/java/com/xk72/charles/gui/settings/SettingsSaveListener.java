/*
 * Saves the settings dialog with save(false) on each action, the counterpart of
 * SettingsSaveAndCloseListener's save(true).
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SettingsSaveListener implements ActionListener {
  private SettingsDialog dialog;

  SettingsSaveListener(SettingsDialog dialog) { this.dialog = dialog; }

  @Override
  public final void actionPerformed(ActionEvent e) { dialog.save(false);
  }
}
