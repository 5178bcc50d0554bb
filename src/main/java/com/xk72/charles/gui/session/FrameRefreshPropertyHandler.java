/*
 * Refreshes the whole session frame on every configuration property change it receives, ignoring
 * which property changed and its new value; the source must be the session frame.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.lib.FrameConfigListenerBase;

import java.beans.PropertyChangeEvent;

final class FrameRefreshPropertyHandler extends FrameConfigListenerBase {
	FrameRefreshPropertyHandler(UserInterfaceConfiguration configuration, AbstractSessionFrame frame) {
		super(configuration, frame);
	}

	@Override
	public final void handlePropertyChange(Object source, PropertyChangeEvent evt) {
		AbstractSessionFrame frame = (AbstractSessionFrame)source;
		frame.refreshFrame();
	}
}
