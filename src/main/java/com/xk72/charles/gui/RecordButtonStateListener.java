/*
 * Syncs a record toggle button with a property whose non-null new value means recording is on: the
 * button is selected and its tooltip offers the opposite action, so a null value gives an
 * unselected button with the tooltip Start Recording.
 */
package com.xk72.charles.gui;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

import javax.swing.JToggleButton;

final class RecordButtonStateListener implements PropertyChangeListener {
  private JToggleButton button;

  RecordButtonStateListener(JToggleButton button) {
    this.button = button;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent event) {
    boolean recording = event.getNewValue() != null;
    button.setSelected(recording);
    button.setToolTipText((recording ? "Stop" : "Start") + " Recording");
  }
}
