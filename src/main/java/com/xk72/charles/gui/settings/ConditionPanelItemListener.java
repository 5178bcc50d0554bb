/*
 * Makes a condition panel re-run updateFields on any item state change of the control it is
 * attached to, whether that is a selection or a deselection.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class ConditionPanelItemListener implements ItemListener {
  private HighlightSettingsPanel.ConditionPanel panel;

  ConditionPanelItemListener(HighlightSettingsPanel.ConditionPanel panel) {
    this.panel = panel;
  }

  @Override
  public final void itemStateChanged(ItemEvent e) {
    panel.updateFields();
  }
}
