/*
 * Ends the JVM with status 0 once the window it listens to has closed.
 */
package com.xk72.charles.gui.settings;

import java.awt.event.WindowAdapter;
import java.awt.event.WindowEvent;

final class ExitOnCloseListener extends WindowAdapter {
	@Override
	public final void windowClosed(WindowEvent event) {
		System.exit(0);
	}
}
