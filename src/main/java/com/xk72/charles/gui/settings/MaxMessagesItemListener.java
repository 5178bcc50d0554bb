/*
 * Enables the maximum-messages field only while the limit-messages checkbox is selected.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class MaxMessagesItemListener implements ItemListener {
  private RecordingSettingsPanel.LimitsPanel panel;

  MaxMessagesItemListener(RecordingSettingsPanel.LimitsPanel panel) {
    this.panel = panel;
  }

  /**
   * Reads the checkbox instead of the event, so both selection and deselection events leave the
   * field matching the box.
   */
  @Override
  public final void itemStateChanged(ItemEvent e) {
    panel.fMaxMessages.setEnabled(panel.cbLimitMessages.isSelected());
  }
}
