/*
 * Enables the maximum-transactions field only while cbLimit is selected, re-checking on every item
 * event from the attached control.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class MaxTransactionsItemListener implements ItemListener {
  private RecordingSettingsPanel.LimitsPanel panel;

  MaxTransactionsItemListener(RecordingSettingsPanel.LimitsPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void itemStateChanged(ItemEvent e) {
    panel.fMaxTransactions.setEnabled(panel.cbLimit.isSelected());
  }
}
