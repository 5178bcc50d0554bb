/*
 * Waits until at least 300 ms have passed since the listener's last recorded change, then fires
 * the listener's action once. Because the gap is measured again after each sleep, any change made
 * during the wait pushes the firing back.
 */
package com.xk72.charles.gui.lib;

final class DelayedRunnable implements Runnable {

  private StringChangeListenerBase action;

  DelayedRunnable(StringChangeListenerBase action) {
    this.action = action;
  }

  @Override
  public final void run() {
    long wait = System.currentTimeMillis() - action.lastChangeTime;

    while (wait < 300L) {
      try {
        Thread.sleep(300L - wait);
      } catch (InterruptedException e) {
      }
      wait = System.currentTimeMillis() - action.lastChangeTime;
    }

    action.fire();
  }

}
