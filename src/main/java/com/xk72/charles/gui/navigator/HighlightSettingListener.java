/*
 * Forwards each change of a boolean property to the navigator's tree, switching its change
 * highlighting on or off; TreeNavigator registers it for the highlightTreeChanges setting.
 */
package com.xk72.charles.gui.navigator;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class HighlightSettingListener implements PropertyChangeListener {
	private TreeNavigator navigator;

	HighlightSettingListener(TreeNavigator navigator)
	{
		this.navigator = navigator;
	}

	@Override
	public final void propertyChange(PropertyChangeEvent event) {
		boolean hightlightTreeChanges = (Boolean) event.getNewValue();
		navigator.tree.setHighlightingEnabled(hightlightTreeChanges);
	}
}
