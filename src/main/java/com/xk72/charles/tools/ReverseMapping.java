/*
 * Presents a map-tool mapping as a ReverseMappingRule. Scheme, host, port and path are fixed
 * values given at construction. The source and destination locations are read from the wrapped
 * mapping on every call, so later edits to that mapping show through.
 */
package com.xk72.charles.tools;

import com.xk72.common.net.Location;
import com.xk72.proxy.reverse.ReverseMappingRule;

final class ReverseMapping implements ReverseMappingRule {
    private String scheme;
    private String host;
    private String port;
    private String path;
    private MapTool.MapConfiguration.MapMapping mapping;

    /**
     * The four address parts are stored as given, with no checks, and the port stays a String.
     */
    ReverseMapping(String scheme, String host, String port, String path, MapTool.MapConfiguration.MapMapping mapping) {
        this.scheme = scheme;
        this.host = host;
        this.port = port;
        this.path = path;
        this.mapping = mapping;
    }

    @Override
    public final String getScheme() {
        return this.scheme;
    }

    @Override
    public final String getHost() {
        return this.host;
    }

    @Override
    public final String getPort() {
        return this.port;
    }

    @Override
    public final String getPath() {
        return this.path;
    }

    @Override
    public final Location getSourceLocation() {
        // Delegates instead of copying, so the result reflects the mapping's current state.
        return this.mapping.getSourceLocation();
    }

    @Override
    public final Location getDestLocation() {
        return this.mapping.getDestLocation();
    }
}
