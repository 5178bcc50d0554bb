/*
 * Closes the splash window when a mouse button is released on the component this listener is
 * attached to.
 */
package com.xk72.charles.gui;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class SplashCloseMouseListener extends MouseAdapter {
  private SplashWindow window;

  SplashCloseMouseListener(SplashWindow splashWindow) {
    super();
    window = splashWindow;
  }

  @Override
  public final void mouseReleased(MouseEvent event) {
    window.close();
  }
}
