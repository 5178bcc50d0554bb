/*
 * Passes the menu's location to a location-using tool on every state change of the item, since the
 * event's state is never checked.
 */
package com.xk72.charles.gui.session.popups;

import com.xk72.charles.tools.spi.LocationUsingTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class UseToolListener implements ItemListener {
	
	private LocationUsingTool tool;
	private AbstractModelNodePopupMenu menu;
	
	UseToolListener(AbstractModelNodePopupMenu menu, LocationUsingTool tool) { 
		this.menu = menu;
		this.tool = tool;
	}
	
	@Override
	public final void itemStateChanged(ItemEvent event) {
		menu.useLocation(tool);
	}
	
}
