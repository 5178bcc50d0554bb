/*
 * Finds viewer content types for a transaction by matching its location against the user's
 * mappings, and acts as a location tool that opens the mapping editor for a chosen location. The
 * public constructor captures the configuration registered under "Viewer Mappings", the same
 * object the settings panel fires updates on and the save listener appends to. Lookups return null
 * when the tool is disabled or no mapping matches. Callers pick the request or response side with
 * a flag bit.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.settings.SettingsFormPanelTableRowEditor;
import com.xk72.charles.model.Transaction;
import com.xk72.charles.tools.spi.LocationUsingTool;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;

import java.util.ArrayList;

public final class TransactionViewerContentTypeManager implements LocationUsingTool {

	public TransactionViewerContentTypeManager() {
		this(loadConfiguration(), loadToolName());		
	}
	
	private TransactionViewerContentTypeManager(final TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration configuration, final String toolName) {
		this.configuration = configuration;
		this.toolName = toolName;
	}

	private final String toolName;
	final TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration configuration;

	@Override
	public final String getName() {
		return this.toolName;
	}

	public static String loadToolName() {
		return CharlesContext.getInstance().getBundle().getString("tools.ViewerContentType.name");
	}

	public static TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration loadConfiguration() {
		// A missing entry is created empty and registered, and one with null mappings gets an
		// empty list, so the returned configuration has a non-null mapping list.
		var config = (TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration) CharlesContext.getInstance().getConfiguration().getToolConfiguration().getConfig("Viewer Mappings");
		if (config == null) {
			config = new TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration();
			CharlesContext.getInstance().getConfiguration().getToolConfiguration().createConfig("Viewer Mappings", config);
		}
		else if (config.getMappings() == null) {
			config.setMappings(new ArrayList<>(0));
		}

		return config;
	}

	public final TransactionViewerContentTypeManager$ViewerContentTypeConfig getContentTypeConfig(final Transaction transaction, final int flags) {
		// With the tool off, every transaction gets null, the same as having no matching mapping.
		if (configuration.isToolEnabled()) {
			final var mapping = LocationMatcher.findMatch(transaction.toLocation(), configuration.getMappings(), true);
			// For flags 3 bit 1 is set, so the request type is returned; for flags 2 it is clear,
			// so the response type is returned.
			if (mapping != null) {
				// Bit 1 selects the request side, otherwise the response side
				if ((flags & 1) != 0)
					return mapping.getRequestType();
				else
					return mapping.getResponseType();
			}
		}
		
		return null;
	}

	@Override
	public final void useLocation(final Location location) {
		// An existing mapping for the location is edited in place; otherwise a new mapping is
		// prepared, and it joins the list only if the editor saves.
		var mapping = LocationMatcher.findMatch(location, configuration.getMappings(), false);
		var isNew = false;
		if (mapping == null) {
			mapping = new TransactionViewerContentTypeManager$ViewerContentTypeMapping();
			mapping.setLocation(location);
			isNew = true;
		}
		
		// The form panel gets no parent here, and isNew tells MappingSaveListener whether to
		// append the mapping.
		SettingsFormPanelTableRowEditor.create(() -> new TransactionViewerContentTypeManager$ViewerContentTypeMappingFormPanel(null)).edit(mapping, new MappingSaveListener(this, isNew));
	}

	@Override
	public final boolean isUsingLocation(final Location location) {
		// True when LocationMatcher finds the location among the configured mappings' patterns.
		return LocationMatcher.matches(location, configuration.getMappings());
	}

}
