/*
 * Tells the throttle settings form that its fields changed whenever an attached text document
 * changes.
 */
package com.xk72.charles.gui.settings;

import javax.swing.event.DocumentEvent;
import javax.swing.event.DocumentListener;

final class SettingsDocumentListener implements DocumentListener {
  private ThrottleSettingsForm owner;

  SettingsDocumentListener(ThrottleSettingsForm owner) { this.owner = owner;
  }

  /**
   * Inserts, removals and attribute changes all go to the same fieldsChanged call, so any edit,
   * including clearing a field, is reported.
   */
  @Override
  public final void changedUpdate(DocumentEvent e) { owner.fieldsChanged();
  }

  @Override
  public final void insertUpdate(DocumentEvent e) { owner.fieldsChanged();
  }

  @Override
  public final void removeUpdate(DocumentEvent e) { owner.fieldsChanged();
  }
}
