/*
 * Passes title property changes to the handler, with the event source as the CharlesFileManager
 * and the new value as the title; other properties are ignored.
 */
package com.xk72.charles.gui.lib;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

/**
 * Forwards changes of the <code>title</code> property to a {@link TitleChangeHandler}.
 */
final class TitleChangeListener implements PropertyChangeListener {
  private TitleChangeHandler titleHandler;

  TitleChangeListener(final TitleChangeHandler titleHandler) {
    this.titleHandler = titleHandler;
  }

  @Override
  public final void propertyChange(final PropertyChangeEvent e) {
    if (e.getPropertyName().equals("title")) {
      this.titleHandler.onTitleChanged(
        (CharlesFileManager)e.getSource(),
        (String)e.getNewValue()
      );
    }
  }
}
