/*
 * Holds the ordered list of local mappings, stored by XStream under the element name "mapLocal",
 * and reports them as the locations the tool uses.
 */
package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.charles.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.LocationPattern;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@XStreamAlias("mapLocal")
public class MapLocalConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {

    private List<MapLocalMapping> mappings = new ArrayList<>();

    public List<MapLocalMapping> getMappings() {
        return mappings;
    }

    public void setMappings(List<MapLocalMapping> mappings) {
        this.mappings = mappings;
    }

    /**
     * Each MapLocalMapping is a LocationPattern, so the mappings list is returned directly as the
     * used locations.
     */
    @Override
    public Collection<? extends LocationPattern> getUsedLocations() {
        return getMappings();
    }
}
