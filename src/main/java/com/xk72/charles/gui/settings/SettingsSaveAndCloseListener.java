/*
 * Saves the settings dialog with save(true) when the attached control fires; SettingsSaveListener
 * differs only in passing false.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SettingsSaveAndCloseListener implements ActionListener {
  private SettingsDialog dialog;

  SettingsSaveAndCloseListener(SettingsDialog dialog) { this.dialog = dialog; }

  @Override
  public final void actionPerformed(ActionEvent e) { dialog.save(true);
  }
}
