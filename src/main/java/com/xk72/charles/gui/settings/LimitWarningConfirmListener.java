/*
 * Records that the transaction-limit warning has been seen once the user confirms, and persists
 * that choice.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.StateListener;

final class LimitWarningConfirmListener implements StateListener {
  LimitWarningConfirmListener() {}

  @Override
  public final void onStateChanged(boolean state) {
    // A false state does nothing. Calling saveConfig straight after the change writes the flag to
    // the stored configuration at once.
    if (state) {
      CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().changeWarned("recording.limit.transactions", true);

      CharlesContext.getInstance().saveConfig();
    }
  }
}
