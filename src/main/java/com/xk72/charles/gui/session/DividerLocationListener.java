/*
 * Saves the split pane's divider position to user interface configuration whenever it changes,
 * under a separate key for each orientation so each layout keeps its own location.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class DividerLocationListener implements PropertyChangeListener {
	private UserInterfaceConfiguration configuration;
	private AbstractSessionFrame frame;

	DividerLocationListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration) {
		this.frame = frame;
		this.configuration = configuration;
	}

	public final void propertyChange(PropertyChangeEvent event) {
		// An orientation of 1 is saved under the horizontal key and any other orientation under
		// the vertical key; the event's new value must be a Number for the cast to succeed.
		if(this.frame.splitPane.getOrientation() == 1) {
			this.configuration.setIntProperty("SessionFrame.splitPlane.dividerLocation.horizontal", ((Number)event.getNewValue()).intValue());
		} else {
			this.configuration.setIntProperty("SessionFrame.splitPlane.dividerLocation.vertical", ((Number)event.getNewValue()).intValue());
		}
	}
}
