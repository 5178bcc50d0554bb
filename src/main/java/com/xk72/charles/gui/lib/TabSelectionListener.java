/*
 * Passes CharlesFileManager "closed" and "selected" property changes on to the tabbed desktop
 * pane, and only when the new value is true. The event source is cast to CharlesFileManager, so it
 * must be one.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class TabSelectionListener implements PropertyChangeListener {

  private TabbedDesktopPane pane;

  TabSelectionListener(TabbedDesktopPane pane) {
    this.pane = pane;
  }

  @Override
  public final void propertyChange(PropertyChangeEvent event) {
    if (event.getPropertyName().equals("closed")) {
      if ((Boolean) event.getNewValue()) {
        pane.fileClosed((CharlesFileManager) event.getSource());
      }
    } else if (event.getPropertyName().equals("selected")) {
      if ((Boolean) event.getNewValue()) {
        pane.fileSelected((CharlesFileManager) event.getSource());
      }
    }
  }

}
