/*
 * When the selected navigator tab changes, refreshes the frame and saves the selected tab's title
 * in configuration as the navigator mode.
 */
package com.xk72.charles.gui.session;

import com.xk72.charles.config.UserInterfaceConfiguration;

import javax.swing.event.ChangeEvent;
import javax.swing.event.ChangeListener;

final class NavTabsChangeListener implements ChangeListener
{
	private UserInterfaceConfiguration configuration;
	private AbstractSessionFrame frame;

	NavTabsChangeListener(AbstractSessionFrame frame, UserInterfaceConfiguration configuration)
	{
		this.frame = frame;
		this.configuration = configuration;
	}

	@Override
	public final void stateChanged(ChangeEvent event)
	{
		this.frame.refreshFrame();
		// The title, not the index, is saved, so the setting holds the tab's displayed name.
		this.configuration.setStringProperty("SessionFrame.navTabs.mode", this.frame.navTabs.getTitleAt(this.frame.navTabs.getSelectedIndex()));
	}
}
