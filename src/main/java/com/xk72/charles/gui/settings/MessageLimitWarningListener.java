/*
 * State listener that, when the state turns on, calls changeWarned with "recording.limit.messages"
 * and true on the user-interface configuration and then saves the configuration; turning the state
 * off does nothing.
 */
package com.xk72.charles.gui.settings;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.StateListener;

final class MessageLimitWarningListener implements StateListener {
	@Override
	public final void onStateChanged(boolean enabled) {
		if (enabled) {
			CharlesContext.getInstance().getConfiguration().getUserInterfaceConfiguration().changeWarned("recording.limit.messages", true);
			CharlesContext.getInstance().saveConfig();
		}
	}
}
