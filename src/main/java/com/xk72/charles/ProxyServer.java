package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.common.net.LocationPattern;
import com.xk72.dns.DNSResolver;
import com.xk72.throttle.ThrottleProfile;

import java.io.IOException;
import java.util.Collection;

/**
 * A proxy server as ProxyManager runs it: bound to a port and set up from the configuration.
 */
public interface ProxyServer {
    void setExternalProxy(ExternalProxyConfiguration config);

    /**
     * @param throttleConfig the network to imitate, or null for none
     */
    void setThrottling(ThrottleProfile profile, ThrottlingConfiguration throttleConfig);

    void setProxySSL(boolean proxySSLEnabled);

    void useSSLLocations(Collection<? extends LocationPattern> sslLocations, Collection<? extends LocationPattern> sslExcludeLocations);

    /**
     * Ends the open connections to the locations.
     */
    void interruptLocations(Collection<? extends LocationPattern> locations);

    /**
     * @param port the port, or 0 for any free one
     */
    void bind(int port) throws IOException;

    void unbind() throws IOException;

    int getPort();

    boolean isBound();

    void setSupportsTransparent(boolean supports);

    void setSupportsH2(boolean supports);

    void setDNSResolver(DNSResolver dnsResolver);
}
