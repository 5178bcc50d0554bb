/*
 * Holds the ordered list of map mappings for the tool, stored by XStream under the element name
 * "map", with its enabled state inherited from the base class.
 */
package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.charles.tools.spi.AbstractEnabledToolConfiguration;
import com.xk72.charles.tools.spi.lib.LocationUsingToolConfiguration;
import com.xk72.common.net.LocationPattern;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

@XStreamAlias("map")
public class MapConfiguration extends AbstractEnabledToolConfiguration implements LocationUsingToolConfiguration {

    private List<MapMapping> mappings = new ArrayList<>();

    public List<MapMapping> getMappings() {
        return mappings;
    }

    public void setMappings(List<MapMapping> mappings) {
        this.mappings = mappings;
    }

    /**
     * Returns the mappings list itself as the used locations, since each MapMapping is a
     * LocationPattern.
     */
    @Override
    public Collection<? extends LocationPattern> getUsedLocations() {
        return getMappings();
    }

}
