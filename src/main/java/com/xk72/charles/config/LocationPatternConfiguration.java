/*
 * Wraps a mutable list of location patterns. add, remove and contains pass straight through to the
 * list, so they match patterns by each pattern's own equals. init only makes sure the list exists.
 * copy gives a new list that holds the same pattern objects.
 */
package com.xk72.charles.config;

import com.xk72.common.net.LocationPattern;

import java.util.ArrayList;
import java.util.Collection;
import java.util.List;

/**
 * A list of locations, such as the hosts that SSL proxying is for.
 */
public class LocationPatternConfiguration implements Configuration {
    private static final long serialVersionUID = 1L;

    private List<LocationPattern> locationPatterns = new ArrayList<>();

    public LocationPatternConfiguration() {
    }

    public LocationPatternConfiguration(Collection<? extends LocationPattern> locationPatterns) {
        // Copies the elements into a new list, so later changes to the source collection do not
        // reach this one. A null collection throws NullPointerException.
        this.locationPatterns = new ArrayList<>(locationPatterns);
    }

    /**
     * Makes the list when a saved configuration had none.
     */
    public void createConfiguration() {
        if (locationPatterns == null) {
            locationPatterns = new ArrayList<>();
        }
    }

    public void init() {
        createConfiguration();
    }

    public List<LocationPattern> getLocationPatterns() {
        // Returns the live list, so edits made through it change this configuration.
        return locationPatterns;
    }

    public void add(LocationPattern pattern) {
        locationPatterns.add(pattern);
    }

    public void remove(LocationPattern pattern) {
        // Removes only the first equal pattern, and does nothing if there is none.
        locationPatterns.remove(pattern);
    }

    public boolean contains(LocationPattern pattern) {
        return locationPatterns.contains(pattern);
    }

    public LocationPatternConfiguration copy() {
        // The copy and the original can be edited separately, but they share the pattern objects.
        return new LocationPatternConfiguration(locationPatterns);
    }
}
