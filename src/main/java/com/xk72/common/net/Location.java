package com.xk72.common.net;

import com.xk72.common.util.Copyable;

import java.util.Objects;

/**
 * A resource location, or a pattern of locations: protocol, host, port, path and query. A part
 * that is null stands for any value. The host, path and query may hold the wildcards {@code *}
 * (any run of characters) and {@code ?} (one character), and the port may be {@code *}. The
 * pattern form is {@code [protocol://]host[:port][/path][?query]}.
 */
public class Location implements Copyable {

    private String protocol;
    private String host;
    private String port;
    private String path;
    private String query;

    public Location() {
    }

    /**
     * Parses the pattern form; empty parts are null.
     */
    public Location(final String pattern) {
        String rest = pattern.trim();
        final int scheme = rest.indexOf("://");
        if (scheme >= 0) {
            protocol = emptyToNull(rest.substring(0, scheme));
            rest = rest.substring(scheme + 3);
        }
        final int q = rest.indexOf('?');
        if (q >= 0) {
            query = emptyToNull(rest.substring(q + 1));
            rest = rest.substring(0, q);
        }
        final int slash = rest.indexOf('/');
        if (slash >= 0) {
            path = rest.substring(slash);
            rest = rest.substring(0, slash);
        }
        final int bracket = rest.lastIndexOf(']');
        final int colon = rest.lastIndexOf(':');
        if (colon > bracket && (bracket >= 0 || rest.indexOf(':') == colon)) {
            port = emptyToNull(rest.substring(colon + 1));
            rest = rest.substring(0, colon);
        }
        host = emptyToNull(rest);
    }

    public Location(final String protocol, final String host) {
        this.protocol = protocol;
        this.host = host;
    }

    public Location(final String protocol, final String host, final int port) {
        this(protocol, host, port, null, null);
    }

    public Location(final String protocol, final String host, final int port, final String path) {
        this(protocol, host, port, path, null);
    }

    /**
     * A port of zero or less stands for any port.
     */
    public Location(final String protocol, final String host, final int port, final String path, final String query) {
        this(protocol, host, port > 0 ? String.valueOf(port) : null, path, query);
    }

    public Location(final String protocol, final String host, final String port, final String path, final String query) {
        this.protocol = protocol;
        this.host = host;
        this.port = port;
        this.path = path;
        this.query = query;
    }

    /**
     * Parses a URL, such as {@code https://host:8443/path?query}, into its parts.
     */
    public static Location parseURL(final String url) {
        return new Location(url);
    }

    private static String emptyToNull(final String s) {
        return s.isEmpty() ? null : s;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(final String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public String getPort() {
        return port;
    }

    public String getPath() {
        return path;
    }

    public String getQuery() {
        return query;
    }

    /**
     * The host with the port after a colon when there is one.
     */
    public String getHostAndPort() {
        if (port == null) {
            return host;
        }
        return (host != null ? host : "*") + ":" + port;
    }

    /**
     * A copy that keeps only the protocol, host and port: the pattern for the whole host.
     */
    public Location toHostPattern() {
        return new Location(protocol, host, port, null, null);
    }

    @Override
    public Location clone() {
        try {
            return (Location) super.clone();
        } catch (CloneNotSupportedException e) {
            throw new IllegalStateException(e);
        }
    }

    @Override
    public boolean equals(final Object obj) {
        if (this == obj) {
            return true;
        }
        if (obj == null || getClass() != obj.getClass()) {
            return false;
        }
        final Location other = (Location) obj;
        return Objects.equals(protocol, other.protocol) && Objects.equals(host, other.host) && Objects.equals(port, other.port)
                && Objects.equals(path, other.path) && Objects.equals(query, other.query);
    }

    @Override
    public int hashCode() {
        return Objects.hash(protocol, host, port, path, query);
    }

    /**
     * The pattern form, which the String constructor parses back.
     */
    @Override
    public String toString() {
        final StringBuilder sb = new StringBuilder();
        if (protocol != null) {
            sb.append(protocol).append("://");
        }
        final String hostAndPort = getHostAndPort();
        if (hostAndPort != null) {
            sb.append(hostAndPort);
        }
        if (path != null) {
            sb.append(path);
        }
        if (query != null) {
            sb.append('?').append(query);
        }
        return sb.toString();
    }

}
