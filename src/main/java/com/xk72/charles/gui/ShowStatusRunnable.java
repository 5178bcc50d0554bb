/*
 * Sends a status message to the first available target: the splash window, otherwise the main
 * frame's status, otherwise standard output.
 */
package com.xk72.charles.gui;

final class ShowStatusRunnable implements Runnable {
  private GuiContext owner;
  private String message;

  ShowStatusRunnable(GuiContext owner, String message) {
    this.owner = owner;
    this.message = message;
  }

  @Override
  public final void run() {
    if (owner.splash != null) {
      owner.splash.showStatus(message);
    } else {
      CharlesFrame frame = CharlesFrame.getInstance();
      if (frame != null) {
        frame.status(message);
      } else {
        System.out.println(message);
      }
    }
  }
}
