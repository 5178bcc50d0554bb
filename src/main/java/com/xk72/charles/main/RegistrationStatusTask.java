/*
 * Event-thread task that asks the shared splash window to show its registration status.
 */
package com.xk72.charles.main;

import com.xk72.charles.gui.GuiContext;

final class RegistrationStatusTask implements Runnable {
    @Override
    public final void run() {
        GuiContext.loadAllTools().getSplash().showRegistrationStatus();
    }
}
