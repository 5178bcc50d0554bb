/*
 * Links a checkable menu item to a location-selecting tool. Checking the item selects the menu's
 * location in the tool and then calls activatePreferSelectedHosts. Unchecking it deselects the
 * location.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.tools.spi.LocationSelectingTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SelectToolListener implements ItemListener {
	
	private LocationSelectingTool tool;
	private AbstractModelNodePopupMenu menu;
	
	SelectToolListener(AbstractModelNodePopupMenu menu, LocationSelectingTool tool) { 
		this.menu = menu;
		this.tool = tool;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent event) {
		if (event.getStateChange() == ItemEvent.SELECTED) {
			menu.selectLocation(tool);
			tool.activatePreferSelectedHosts();
		}
		else
			menu.deselectLocation(tool);
	}
	
}
