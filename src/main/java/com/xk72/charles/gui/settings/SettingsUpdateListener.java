/*
 * Calls the settings dialog's cancel method whenever the attached control fires, ignoring the
 * event details.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class SettingsUpdateListener implements ActionListener {
  private SettingsDialog dialog;

  SettingsUpdateListener(SettingsDialog dialog) {
    this.dialog = dialog;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    dialog.cancel();
  }
}
