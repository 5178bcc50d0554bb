/*
 * On any property change, copies the hosts of the new FocusConfiguration into the owner's focus
 * sessions; it does not check the property name.
 */
package com.xk72.charles.gui;

import com.xk72.charles.config.FocusConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class FocusHostsListener implements PropertyChangeListener {
  private GuiContext owner;

  FocusHostsListener(GuiContext owner) {
    this.owner = owner;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent event) {
    owner.focusSessions.setHosts(((FocusConfiguration) event.getNewValue()).getHosts());
  }
}
