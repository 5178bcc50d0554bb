/*
 * Keeps a menu item's label in step with the window: minimising the window offers Show, restoring
 * it offers Hide, and other window events leave the label alone.
 */
package com.xk72.charles.gui;

import java.awt.MenuItem;
import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class MenuLabelWindowListener extends WindowAdapter {
  private MenuItem menuItem;

  MenuLabelWindowListener(MenuItem menuItem) {
    this.menuItem = menuItem;
  }

  @Override
  public final void windowDeiconified(WindowEvent event) {
    menuItem.setLabel("Hide Charles");
  }

  @Override
  public final void windowIconified(WindowEvent event) {
    menuItem.setLabel("Show Charles");
  }
}
