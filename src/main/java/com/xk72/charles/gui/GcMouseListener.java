/*
 * Requests a garbage collection on each mouse click.
 */
package com.xk72.charles.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class GcMouseListener extends MouseAdapter {
  @Override
  public final void mouseClicked(MouseEvent event) {
    System.gc();
  }
}
