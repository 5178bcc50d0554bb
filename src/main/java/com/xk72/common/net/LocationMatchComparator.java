/*
 * Orders location patterns by their locations: host and port first, then protocol, path and query,
 * each compared as strings. A pattern whose location is null sorts before any pattern that has
 * one. Both arguments must be LocationPattern instances, or the casts throw ClassCastException.
 */
package com.xk72.common.net;

import java.util.Comparator;

/**
 * A <code>LocationMatchComparator</code> is used to compare location patterns
 * by their locations.
 * 
 */
public final class LocationMatchComparator implements Comparator {

    /**
     * Null sorts first: (null, "a") gives -1, ("a", null) gives 1, and two nulls give 0; otherwise
     * String.compareTo decides.
     */
    private static int compareNullable(final String obj1, final String obj2) {
        if(obj1 == null && obj2 == null) {
            return 0;
        }

        if(obj1 == null) {
            return -1;
        }

        if(obj2 == null) {
            return 1;
        }

        return obj1.compareTo(obj2);
    }

    /**
     * Compares two <code>LocationPattern</code> objects by host and port, protocol,
     * path and query of their locations. A missing location sorts first.
     *
     */
    @Override
    public final int compare(final Object arg1, final Object arg2) {
        LocationPattern locationPattern1 = (LocationPattern)arg1;
        LocationPattern locationPattern2 = (LocationPattern)arg2;

        Location location1 = locationPattern1.getLocation();
        Location location2 = locationPattern2.getLocation();

        // Past this block both locations are non-null, so the getter chains below cannot
        // dereference null.
        if(location1 == null || location2 == null) {
            if(location1 == null && location2 == null) {
                return 0;
            }

            if(location1 == null) {
                return -1;
            }

            if(location2 == null) {
                return 1;
            }
        }

        // compare hosts alphabetically
        int compare = compareNullable(locationPattern1.getLocation().getHostAndPort(), locationPattern2.getLocation().getHostAndPort());
        // Each later field only breaks ties, so "a.com/z" sorts before "b.com/a" because the hosts
        // differ.
        if(compare != 0) {
            return compare;
        }

        // compare protocol alphabetically
        compare = compareNullable(locationPattern1.getLocation().getProtocol(), locationPattern2.getLocation().getProtocol());
        if(compare != 0) {
            return compare;
        }

        // compare paths alphabetically
        compare = compareNullable(locationPattern1.getLocation().getPath(), locationPattern2.getLocation().getPath());
        if(compare != 0) {
            return compare;
        }

        // Query is the last tie-break; patterns equal in all four parts compare as 0.
        compare = compareNullable(locationPattern1.getLocation().getQuery(), locationPattern2.getLocation().getQuery());
        if(compare != 0) {
            return compare;
        }

        return 0;
    }

}
