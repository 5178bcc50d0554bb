/*
 * Shows the import/export panel only while the settings dialog's current panel is an
 * ImportExportPanel, re-checking on each change event.
 */
package com.xk72.charles.gui.settings;

import javax.swing.JPanel;
import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class ImportExportVisibilityListener implements ChangeListener {
  private JPanel panel;
  private SettingsDialog dialog;

  ImportExportVisibilityListener(SettingsDialog dialog, JPanel panel) {
    this.dialog = dialog;
    this.panel = panel;
  }

  @Override
  public final void stateChanged(ChangeEvent e) {
    // A null current panel fails the instanceof test, so the import/export panel is hidden.
    SettingsPanel p = dialog.getCurrentPanel();
    panel.setVisible(p instanceof ImportExportPanel);
  }
}
