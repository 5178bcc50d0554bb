/*
 * Adds the popup menu's ignore-key locations to the recording ignore-hosts list when the item is
 * checked, and removes them when it is unchecked. Unchecking acts only if the menu reports its
 * node as ignored.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.LocationPatternConfiguration;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class IgnoreHostsListener implements ItemListener {
	
	private AbstractModelNodePopupMenu menu;
	
	IgnoreHostsListener(AbstractModelNodePopupMenu menu) {
		this.menu = menu;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			LocationPatternConfiguration config = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
			for (Location src: menu.getIgnoreKey()) {
				DefaultLocationMatch match = new DefaultLocationMatch(src);
				// When no equal entry exists, the match is flipped to disabled so that the remove
				// targets a disabled entry for the same location first. It is then re-enabled and
				// added, so one location is not left listed in both states.
				if (!config.contains(match)) {
					match.setEnabled(false);
					config.remove(match);
					match.setEnabled(true);
					config.add(match);
				}
			}
		}
		else {
			if (menu.isIgnored()) {
				LocationPatternConfiguration config = CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getIgnoreHosts();
				for (Location src: menu.getIgnoreKey()) {
					DefaultLocationMatch match = new DefaultLocationMatch(src);
					while (config.getLocationPatterns().remove(match));
					match.setEnabled(false); // in case there's also one disabled
					while (config.getLocationPatterns().remove(match));
				}
			}
		}
	}
	
}
