/*
 * Answers the throttling question from ThrottledProxy by matching a connection's location against
 * an optional list of patterns. A null list means every connection is throttled; otherwise the
 * result depends on whether the SNI host or the resolved address matches the list.
 */
package com.xk72.proxy.throttling;

import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;
import com.xk72.common.net.LocationPattern;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.ProxySocket;
import com.xk72.proxy.server.ThrottledProxy;

import java.io.IOException;
import java.net.InetAddress;
import java.util.List;

/**
 * Decides per location whether a connection is throttled.
 */
public abstract class BypassListProxy extends ThrottledProxy {

    private List<? extends LocationPattern> bypassList;

    @Override
    protected final boolean isThrottled(String host, InetAddress dnsHost, String sniHost, int port) {
        // No list configured means no location is matched, and every connection counts as
        // throttled.
        if (bypassList == null) {
            return true;
        }

        // The host parameter goes into the Location's scheme slot, while sniHost is the host that
        // is matched.
        if (matchesBypassList(host, sniHost, port)) {
            return true;
        }
        // The resolved IP address is tried as a second host form, so a pattern written as an
        // address also matches.
        if (dnsHost != null && matchesBypassList(host, dnsHost.getHostAddress(), port)) {
            return true;
        }

        return false;
    }

    @Override
    protected final ProxySocket connectThroughProxy(String protocol, String sniHost, int port, ProxySettings settings) throws IOException {
        ProxySettings proxySettings = settings;
        // The socket goes to the upstream proxy's resolved address, but the throttling decision
        // uses the requested protocol, SNI host and port, with no DNS address.
        return createSocket(getResolver().resolve(proxySettings.getHost()), proxySettings.getPort(), isThrottled(protocol, null, sniHost, port));
    }

    /**
     * Sets the bypassList to the specified value. If bypassList is null, all requests will be throttled.
     */
    public final void setBypassList(List<? extends LocationPattern> bypassList) {
        this.bypassList = bypassList;
    }

    /**
     * Builds a Location from scheme, host and port and tests it against every pattern in the
     * current list.
     */
    private boolean matchesBypassList(String scheme, String host, int port) {
        return LocationMatcher.matches(new Location(scheme, host, port), bypassList);
    }

}
