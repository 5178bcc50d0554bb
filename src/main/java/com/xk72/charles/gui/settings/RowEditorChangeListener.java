/*
 * Passes the value from a settings form panel to a row editor's edit listener whenever the form
 * reports a change.
 */
package com.xk72.charles.gui.settings;

import com.xk72.common.enableable.EnableableItem;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class RowEditorChangeListener implements ChangeListener {
  private AbstractSettingsFormPanel panel;
  private SettingsFormPanelTableRowEditor editor;

  RowEditorChangeListener(SettingsFormPanelTableRowEditor editor, AbstractSettingsFormPanel panel) {
    this.editor = editor;
    this.panel = panel;
  }

  @Override
  public final void stateChanged(ChangeEvent e) {
    // Values that are EnableableItem are forced to enabled, so an edited or new row is enabled
    // after every change. Other values pass through untouched.
    Object value = panel.getValue();

    if ((value instanceof EnableableItem)) {
      ((EnableableItem) value).setEnabled(true);
    }

    // With a TableRowEditListener, this call either appends the value or replaces its row.
    editor.editListener.updated(value);
  }
}
