/*
 * Reacts to each change of a watched string by showing a text area only when the string is a whole
 * number of 10 or more, then repacks the enclosing dialog to fit.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.lib.StringChangeListenerBase;

import java.awt.Dialog;

import javax.swing.JTextArea;
import javax.swing.SwingUtilities;

final class RepeatDelayFieldListener extends StringChangeListenerBase {
  private JTextArea area;
  private AdvancedRepeatAction$MySettingsPanel panel;

  RepeatDelayFieldListener(final AdvancedRepeatAction$MySettingsPanel panel, final JTextArea area) {
    this.panel = panel;
    this.area = area;
  }

  @Override
  public final void stringChanged(final String newValue) {
    int value = 0;
    try {
      // Text that is not a whole number leaves the value at 0, so "abc" hides the area while "25"
      // shows it.
      value = Integer.parseInt(newValue);
    }
    catch (NumberFormatException e) {
    }
    area.setVisible(value >= 10);

    // Repacking is skipped when the panel is not inside a dialog.
    final Dialog parent = (Dialog)SwingUtilities.getAncestorOfClass(Dialog.class, panel);
    if (parent != null)
      parent.pack();
  }
}
