/*
 * Shows an information message over the active window and hides the owner's splash window while
 * the message is up. The splash is hidden only if present and is shown again after showMessage
 * returns; the field is read again at that point.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;

import javax.swing.JOptionPane;

final class ShowMessageRunnable implements Runnable {
  private GuiContext owner;
  private String message;
  private String title;

  ShowMessageRunnable(GuiContext owner, String message, String title) {
    this.owner = owner;
    this.message = message;
    this.title = title;
  }

  @Override
  public final void run() {
    if (owner.splash != null) {
      owner.splash.setVisible(false);
    }
    ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), message, title, JOptionPane.INFORMATION_MESSAGE);
    if (owner.splash != null) {
      owner.splash.setVisible(true);
    }
  }
}
