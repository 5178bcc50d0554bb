package com.xk72.charles.gui.lib;

/**
 * Simple binary state listener interface.
 */
public interface StateListener {
  /**
   * Called with the new state after each change.
   */
  void onStateChanged(boolean state);
}
