/*
 * Clears the collection of warnings the user has already seen, held in the user interface
 * configuration, when the attached button is pressed.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class PromptsResetActionListener implements ActionListener {
  private PromptsSettingsPanel panel;

  PromptsResetActionListener(PromptsSettingsPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    // No saveConfig call is made here, unlike in LimitWarningConfirmListener.
    panel.ctx.getConfiguration().getUserInterfaceConfiguration().getWarningsSeen().clear();
  }
}
