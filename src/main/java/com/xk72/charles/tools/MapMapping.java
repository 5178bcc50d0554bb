/*
 * One remote mapping: a source and a destination Location, a preserve-host-header flag that is off
 * by default, and an enabled flag that is on by default, stored by XStream as "mapMapping".
 * Deprecated string accessors let string-based data set the locations, while their getters always
 * return null.
 */
package com.xk72.charles.tools;

import com.thoughtworks.xstream.annotations.XStreamAlias;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationPattern;

@XStreamAlias("mapMapping")
public class MapMapping implements LocationPattern {

    private Location sourceLocation;
    private Location destLocation;
    private boolean preserveHostHeader = false;
    private boolean enabled = true;

    public MapMapping() {
    }

    public MapMapping(Location sourceLocation, Location destLocation) {
        this.sourceLocation = sourceLocation;
        this.destLocation = destLocation;
    }

    /**
     * @deprecated Use alternative constructor
     */
    @Deprecated
    public MapMapping(String source, String dest) {
        this.sourceLocation = new Location(source);
        this.destLocation = Location.parseURL(dest);
    }

    @Override
    public MapMapping clone() {
        try {
            return (MapMapping)super.clone();
        } catch (CloneNotSupportedException e) {
            return null;
        }
    }

    public Location getDestLocation() {
        return destLocation;
    }

    public void setDestLocation(Location destLocation) {
        this.destLocation = destLocation;
    }

    public Location getSourceLocation() {
        return sourceLocation;
    }

    public void setSourceLocation(Location sourceLocation) {
        this.sourceLocation = sourceLocation;
    }

    public boolean isPreserveHostHeader() {
        return preserveHostHeader;
    }

    public void setPreserveHostHeader(boolean preserveHostHeader) {
        this.preserveHostHeader = preserveHostHeader;
    }

    @Override
    public boolean isEnabled() {
        return enabled;
    }

    @Override
    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    @Override
    public Location getLocation() {
        return getSourceLocation();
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
        // A null value leaves the source as it was; setDest below likewise ignores null and parses
        // with Location.parseURL.
        if (value != null) {
            this.sourceLocation = new Location(value);
        }
    }

    /**
     * Use {@link #getDestLocation()}
     * @deprecated Old format
     */
    @Deprecated
    public String getDest() {
        return null;
    }

    /**
     * @deprecated Use {@link #setDestLocation(Location)}
     */
    @Deprecated
    public void setDest(String value) {
        if (value != null) {
            this.destLocation = Location.parseURL(value);
        }
    }

}
