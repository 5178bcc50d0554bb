/*
 * One local mapping: a source Location pattern, a destination string, and enabled and
 * case-sensitive flags, stored by XStream as "mapLocalMapping".
 */
package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationPattern;

@XStreamAlias("mapLocalMapping")
public class MapLocalMapping implements LocationPattern {

    private Location sourceLocation;
    private String dest;
    /**
     * Both flags start true; the three-argument constructor overrides only caseSensitive, so
     * enabled stays true.
     */
    private boolean enabled = true;
    private boolean caseSensitive = true;

    public MapLocalMapping() {
    }

    public MapLocalMapping(Location locationPattern, String dest, boolean caseSensitive) {
        this.sourceLocation = locationPattern;
        this.dest = dest;
        this.caseSensitive = caseSensitive;
    }

    @Override
    public MapLocalMapping clone() {
        try {
            return (MapLocalMapping)super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public String getDest() {
        return dest;
    }

    public void setDest(String dest) {
        this.dest = dest;
    }

    public Location getSourceLocation() {
        return sourceLocation;
    }

    public void setSourceLocation(Location sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public boolean isCaseSensitive() {
        return caseSensitive;
    }

    public void setCaseSensitive(boolean caseSensitive) {
        this.caseSensitive = caseSensitive;
    }

    /**
     * The LocationPattern view of this mapping is its source, not its destination.
     */
    @Override
    public Location getLocation() {
        return sourceLocation;
    }

    /**
     * Use {@link #getSourceLocation()}
     * @deprecated Old format
     */
    @Deprecated
    public String getSource() {
        return null;
    }

    /**
     * @deprecated Use {@link #setSourceLocation(Location)}
     */
    @Deprecated
    public void setSource(String value) {
        // A null value leaves the current source untouched; otherwise the string is wrapped with
        // new Location(value).
        if (value != null) {
            this.sourceLocation = new Location(value);
        }
    }
}
