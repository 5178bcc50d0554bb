/*
 * Copies the Boolean new value of each property change it receives onto the label's enabled state,
 * so the label follows whatever source it is registered on.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class EnabledLabelListener implements PropertyChangeListener {

  private EnableAwareJLabel label;

  EnabledLabelListener(EnableAwareJLabel label) {
    this.label = label;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent event) {
    label.setEnabled((Boolean) event.getNewValue());
  }

}
