/*
 * Runs after the mapping editor saves: it enables the mapping, appends it to the manager's
 * configuration only when it is new, turns the tool on, then fires the configuration's change
 * event and persists the whole config.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.settings.SettingsFormPanelTableRowEditor$EditListener;

final class MappingSaveListener implements SettingsFormPanelTableRowEditor$EditListener {
	
	MappingSaveListener(final TransactionViewerContentTypeManager manager, final boolean addNew) {
		this.manager = manager;
		this.addNew = addNew;
	}
	
	private boolean addNew;
	private TransactionViewerContentTypeManager manager;

	@Override
	public final void updated(final Object value) {
		var mapping = (TransactionViewerContentTypeManager$ViewerContentTypeMapping) value;
		var configuration = manager.configuration;
	
		mapping.setEnabled(true);
		
		// An existing mapping was found in the list and edited in place, so adding it again would
		// duplicate the row.
		if (addNew)
			configuration.getMappings().add(mapping);
		
		if (!configuration.isToolEnabled())
			configuration.setToolEnabled(true);
			
		configuration.fireUpdated();
		CharlesContext.getInstance().saveConfig();

	}
	
}
