/*
 * Holds a location pattern as a Location plus an enabled flag, which starts as true unless a
 * constructor sets it. The string-based constructors and setPattern are the deprecated route: they
 * parse the string into a new Location and keep no string, so getPattern always returns null.
 * Equality and hashing use both the flag and the location, so a disabled and an enabled match for
 * the same location are different values.
 */
package com.xk72.common.net;

import com.thoughtworks.xstream.annotations.XStreamAlias;

/**
 * A <code>LocationMatch</code> is a pattern for comparing resource locations
 * against, and a flag to say whether the pattern is enabled or not.
 * 
 */
@XStreamAlias("locationMatch")
public class DefaultLocationMatch implements LocationPattern {

    private Location location;
    private boolean enabled = true;

    public DefaultLocationMatch() {
    }

    public DefaultLocationMatch(final Location location) {
        this.location = location;
    }

    public DefaultLocationMatch(final Location location, final boolean enabled) {
        this.location = location;
        this.enabled = enabled;
    }

    @Deprecated
    public DefaultLocationMatch(final String regex) {
        // setPattern leaves location untouched when given null, so a null regex yields a match
        // with a null location.
        setPattern(regex);
    }

    @Deprecated
    public DefaultLocationMatch(final String regex, final boolean enabled) {
        this.enabled = enabled;
        setPattern(regex);
    }

    public DefaultLocationMatch(final String host, final String path) {
        // Only host and path are filled in; the other three parts of the location stay null.
        this.location = new Location(null, host, null, path, null);
    }

    /**
     * The class is Cloneable through LocationPattern and Copyable, so super.clone succeeds and
     * copies the fields shallowly: the clone shares the same Location object.
     */
    @Override
    public DefaultLocationMatch clone() {
        try {
            return (DefaultLocationMatch) super.clone();
        } catch (CloneNotSupportedException e) { // should never happen since we implement Cloneable
            throw new IllegalStateException(e);
        }
    }

    @Deprecated
    public String getPattern() {
        return null;
    }

    @Deprecated
    public void setPattern(final String pattern) {
         if(pattern != null) {
             location = new Location(pattern);
         }
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(final boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Location getLocation() {
        return location;
    }

    public void setLocation(final Location location) {
        this.location = location;
    }

    @Override
    public int hashCode() {
        final int prime = 31;

        int result = 1;
        // 1231 and 1237 are the values Boolean.hashCode uses for true and false.
        result = prime * result + (enabled ? 1231 : 1237);
        result = prime * result + ((location == null) ? 0 : location.hashCode());

        return result;
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null) {
            return false;
        }
        // Exact class comparison means an instance of a subclass never equals an instance of this
        // class.
        if (getClass() != obj.getClass()) {
            return false;
        }
        final DefaultLocationMatch other = (DefaultLocationMatch) obj;
        if (enabled != other.enabled) {
            return false;
        }
        if (location == null) {
            if (other.location != null) {
                return false;
            }
        } else if (!location.equals(other.location)) {
            return false;
        }
        
        return true;
    }



}
