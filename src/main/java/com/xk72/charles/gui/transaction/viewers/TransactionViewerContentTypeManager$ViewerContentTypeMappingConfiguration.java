/*
 * Holds the ordered list of viewer mappings together with the tool-enabled state read via
 * isToolEnabled, and is serialized under the alias viewerMappings. Its mappings double as the
 * tool's used locations, and fireUpdated signals listeners after edits.
 */
package com.xk72.charles.gui.transaction.viewers;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.charles.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.LocationPattern;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@XStreamAlias("viewerMappings")
public class TransactionViewerContentTypeManager$ViewerContentTypeMappingConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration  {

    public List<TransactionViewerContentTypeManager$ViewerContentTypeMapping> getMappings() {
		return mappings;
	}

	public void setMappings(final List<TransactionViewerContentTypeManager$ViewerContentTypeMapping> mappings) {
		this.mappings = mappings;
	}

	/**
	 * setMappings can replace this with null, which loadConfiguration repairs with an empty list.
	 */
	private List<TransactionViewerContentTypeManager$ViewerContentTypeMapping> mappings = new ArrayList<>(0);

    @Override
    public Collection<? extends LocationPattern> getUsedLocations() {
        // Each mapping is a LocationPattern, so the mapping list serves directly as the used
        // locations.
        return getMappings();
    }
    
    public void fireUpdated() {
    	// Old and new values are both null, so listeners get only the "configuration" property
    	// name as the signal.
    	changeSupport.firePropertyChange("configuration", null, null);
    }

}
