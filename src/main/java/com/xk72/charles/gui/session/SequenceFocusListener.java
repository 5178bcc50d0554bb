/*
 * When the sequence focus toggle changes, rebuilds the sequence view and saves in configuration
 * whether focus filtering is now on.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SequenceFocusListener implements ItemListener
{
	private UserInterfaceConfiguration configuration;
	private AbstractSessionFrame frame;

	SequenceFocusListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration)
	{
		this.frame = frame;
		this.configuration = configuration;
	}

	@Override
	public final void itemStateChanged(ItemEvent event)
	{
		this.frame.updateSequence();
		// Reads the control's state rather than the event, so the saved value matches what the
		// toggle shows.
		this.configuration.setSequenceFocused(this.frame.sequenceFocusFilter.isSelected());
	}
}
