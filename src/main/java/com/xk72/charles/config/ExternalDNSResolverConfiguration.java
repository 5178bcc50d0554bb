/*
 * Holds the external resolver's on/off flag, its address, whether it is limited to chosen
 * locations, the list of those locations, and two lifetimes for cached answers. init runs the
 * inherited setup, replaces a missing location list with an empty one, and then initialises that
 * list.
 */
package com.xk72.charles.config;

/**
 * A DNS server to ask instead of the system's, for all hosts or the selected locations.
 */
public class ExternalDNSResolverConfiguration extends AbstractConfiguration {
    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private String externalResolverAddress;
    private boolean selectedLocations;
    private LocationPatternConfiguration locations = new LocationPatternConfiguration();
    /**
     * Boxed as a Number so that it can be null; see getTtl for what null means.
     */
    private Number ttl;
    /**
     * Also nullable, and this class has no setter for it or for ttl.
     */
    private Number negativeTtl;

    @Override
    public void init(CharlesConfiguration context) {
        super.init(context);
        if (locations == null) {
            locations = new LocationPatternConfiguration();
        }
        // Runs on every init, including for a list that was just created, so the list's inner
        // pattern list is also made non-null.
        locations.init();
    }

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public String getExternalResolverAddress() {
        return externalResolverAddress;
    }

    public void setExternalResolverAddress(String externalResolverAddress) {
        this.externalResolverAddress = externalResolverAddress;
    }

    public boolean isSelectedLocations() {
        return selectedLocations;
    }

    public void setSelectedLocations(boolean selectedLocations) {
        this.selectedLocations = selectedLocations;
    }

    public LocationPatternConfiguration getLocations() {
        return locations;
    }

    /**
     * Seconds an answer is kept, or null for the resolver's own.
     */
    public Number getTtl() {
        return ttl;
    }

    public Number getNegativeTtl() {
        return negativeTtl;
    }
}
