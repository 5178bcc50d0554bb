/*
 * Keeps the focused-hosts list in step with a checkable menu item for one or more hosts. Each host
 * becomes a protocol, host and port location that is matched against the focus patterns. Checking
 * the item adds that location or re-enables it, and unchecking it removes the matching pattern.
 * After either branch, the popup menu's focus manager gets the updated patterns and the
 * configuration is saved, so the menu and the stored settings change together.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.FocusConfiguration;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.charles.model.Host;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;
import com.xk72.common.net.LocationPattern;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class FocusHostsListener implements ItemListener {

	private Host[] hosts;
	private AbstractModelNodePopupMenu menu;
	
	FocusHostsListener(AbstractModelNodePopupMenu menu, Host[] hosts) {
		this.menu = menu;
		this.hosts = hosts;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent event) {
		FocusConfiguration focusConfig = CharlesContext.getInstance().getConfiguration().getFocusConfiguration();
		if (event.getStateChange() == ItemEvent.SELECTED) {
			for (Host host: hosts) {
				LocationPatternConfiguration config = focusConfig.getHosts();
				Location src = new Location(host.getProtocol(), host.getHostName(), host.getActualPort(), null, null);
				// The pattern found here is reused only when it is disabled and its location
				// equals src exactly. A match that is enabled, or that has no location or a
				// different one, still leads to a new entry being added.
				LocationPattern existing = LocationMatcher.findMatch(src, config.getLocationPatterns(), false);
				// re-enable an existing disabled entry for exactly this location rather than adding a duplicate
				if (existing == null || existing.isEnabled() || existing.getLocation() == null || !existing.getLocation().equals(src))
					config.add(new DefaultLocationMatch(src));
				else
					existing.setEnabled(true);
			}
		}
		else {
			for (Host host: hosts) {
				LocationPatternConfiguration config = focusConfig.getHosts();
				Location src = new Location(host.getProtocol(), host.getHostName(), host.getActualPort(), null, null);
				// The deselect branch passes true where the select branch passes false, so the two
				// branches do not search the patterns the same way.
				LocationPattern existing = LocationMatcher.findMatch(src, config.getLocationPatterns(), true);
				if (existing != null) 
					config.remove(existing);
			}
		}
		// This runs after either branch, so the focus manager sees the same list that is saved
		// next.
		menu.focusManager.setConfiguration(focusConfig.getHosts());
		CharlesContext.getInstance().saveConfig();
	}

}
