/*
 * Fixed mapping used by ReverseMappingResolver for a single target. Only the original host and the
 * two locations vary. With no scheme, ReverseResponseHandler rewrites a redirect's scheme to null
 * whenever the target location names a protocol.
 */
package com.xk72.proxy.reverse;

import com.xk72.common.net.Location;

/**
 * A {@link ReverseMapping} with a base path of "/" and no
 * scheme or query.
 *  
 */
final class SimpleReverseMapping implements ReverseMapping {

    private Location targetLocation;
    /**
     * Host header value as the client sent it, which may include a ":port" suffix.
     */
    private String originalHost;
    private Location publicLocation;

    SimpleReverseMapping(final String originalHost, final Location publicLocation, final Location targetLocation) {
        this.originalHost = originalHost;
        this.publicLocation = publicLocation;
        this.targetLocation = targetLocation;
    }

    @Override
    public final String getQuery() {
        return null;
    }

    @Override
    public final String getBasePath() {
        return "/";
    }

    @Override
    public final String getOriginalHost() {
        return originalHost;
    }

    @Override
    public final String getScheme() {
        return null;
    }

    @Override
    public final Location getPublicLocation() {
        return publicLocation;
    }

    @Override
    public final Location getTargetLocation() {
        return targetLocation;
    }

}
