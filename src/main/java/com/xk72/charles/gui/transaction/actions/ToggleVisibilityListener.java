/*
 * Shows the two labels and the settings panel's maxRequestDelay and maxRepeatDelay fields while
 * the watched item is selected, and hides all four when it is deselected.
 */
package com.xk72.charles.gui.transaction.actions;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

import javax.swing.JLabel;

final class ToggleVisibilityListener implements ItemListener {
  private JLabel firstLabel;
  private JLabel secondLabel;
  private AdvancedRepeatAction$MySettingsPanel settingsPanel;

  ToggleVisibilityListener(final AdvancedRepeatAction$MySettingsPanel panel, final JLabel label1, final JLabel label2) {
    settingsPanel = panel;
    firstLabel = label1;
    secondLabel = label2;
  }

  @Override
  public final void itemStateChanged(final ItemEvent e) {
    // Any state change other than SELECTED counts as hidden.
    final boolean selected = (e.getStateChange() == ItemEvent.SELECTED);
    firstLabel.setVisible(selected);
    settingsPanel.maxRequestDelay.setVisible(selected);
    secondLabel.setVisible(selected);
    settingsPanel.maxRepeatDelay.setVisible(selected);
  }
}
