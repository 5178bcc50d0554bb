/*
 * Mirrors an "enabled" property onto a checkbox menu item's state and ignores other property
 * names; the new value must be a non-null Boolean, or the cast or unboxing fails.
 */
package com.xk72.charles.gui;

import java.awt.CheckboxMenuItem;
import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class EnabledStateListener implements PropertyChangeListener {
  private CheckboxMenuItem menuItem;

  EnabledStateListener(CheckboxMenuItem menuItem) {
    this.menuItem = menuItem;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent event) {
    if (event.getPropertyName().equals("enabled")) {
      menuItem.setState((Boolean) event.getNewValue());
    }
  }
}
