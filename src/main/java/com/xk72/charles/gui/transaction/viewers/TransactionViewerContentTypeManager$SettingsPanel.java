/*
 * Settings page for viewer mappings: a table of mappings with add, remove and reorder controls,
 * where each row is edited in a mapping form panel. Rows are loaded from the configuration's
 * mappings through ObjectUtils.copy, and populate writes the table's row list back into the
 * configuration being saved. configurationUpdated then fires the change event of the configuration
 * registered under "Viewer Mappings" so its listeners react.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.helper.AddRemoveUpDownTableHelper;
import com.xk72.charles.gui.lib.table.ObjectTableModel;
import com.xk72.charles.gui.settings.SettingsFormPanelTableRowEditor;
import com.xk72.charles.gui.tools.EnabledToolSettingsPanel;
import com.xk72.util.ObjectUtils;

public class TransactionViewerContentTypeManager$SettingsPanel extends EnabledToolSettingsPanel<TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration> {
	
	private final TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel tableModel;

	public TransactionViewerContentTypeManager$SettingsPanel() {
		super(TransactionViewerContentTypeManager.loadToolName(), CharlesContext.getInstance().getBundle().getString("tools.ViewerContentType.blurb"));
		setHelp(ctx.getBundle().getString("tools.ViewerContentType.help"));
		
		tableModel = new TransactionViewerContentTypeManager$SettingsPanel$ViewerContentTypeMappingTableModel(this);
		// The helper wraps the table model to supply add, remove and up/down actions and attaches
		// them to this panel.
		final var h = new AddRemoveUpDownTableHelper<>(new ObjectTableModel<>(tableModel));
		// The supplier builds a fresh form panel, parented to this panel, each time a row is
		// edited.
		h.setRowEditor(SettingsFormPanelTableRowEditor.create(() -> new TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel(this)));
		h.attachTo(this);
		// Registers the helper with pMode as well.
		pMode.addHelper(h);

	}
	
	@Override
	protected TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration getConfiguration() {
		// loadConfiguration creates and registers an empty configuration when none exists, so this
		// never returns null.
		return TransactionViewerContentTypeManager.loadConfiguration();
	}

	@Override
	protected TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration newConfiguration() {
		return new TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration();
	}

	@Override
	protected void populate(final TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration configuration) {
		// The saved configuration takes the table's current rows, in their displayed order.
		configuration.setMappings(tableModel.getRows());
	}

	@Override
	protected void configurationUpdated() {
		// Fires on the registered configuration, not the one passed to populate, with null old and
		// new values.
		TransactionViewerContentTypeManager.loadConfiguration().fireUpdated();
	}

	@Override
	protected void importConfiguration(final TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration configuration) {
		tableModel.setRows(ObjectUtils.copy(configuration.getMappings()));
	}


}
