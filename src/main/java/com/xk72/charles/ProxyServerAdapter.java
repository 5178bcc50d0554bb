/*
 * Adapts an SslInterceptor to the ProxyServer interface that ProxyManager drives, mapping each
 * operation to one interceptor call; ProxyManager wraps both its HTTP and SOCKS servers this way.
 * External proxy and throttling settings go through ProxyManager's static helpers, and bind and
 * unbind also maintain the proxyPort system property.
 */
package com.xk72.charles;

import com.xk72.charles.config.ExternalProxyConfiguration;
import com.xk72.charles.config.ThrottlingConfiguration;
import com.xk72.common.net.LocationPattern;
import com.xk72.dns.DNSResolver;
import com.xk72.proxy.ssl.intercept.SslInterceptor;
import com.xk72.throttle.ThrottleProfile;

import java.io.IOException;
import java.util.Collection;

final class ProxyServerAdapter implements ProxyServer {

    /**
     * setEnabled2 on this server carries SSL proxying and setEnabled carries HTTP/2 support.
     */
    private SslInterceptor proxyServer;

    ProxyServerAdapter(SslInterceptor server) {
        this.proxyServer = server;
    }

    @Override
    public final void setExternalProxy(ExternalProxyConfiguration config) {
        ProxyManager.applyExternalProxy(proxyServer, config);
    }

    @Override
    public final void setThrottling(ThrottleProfile tp, ThrottlingConfiguration throttleConfig) {
        // A null configuration only switches throttling off, leaving earlier applied settings in
        // place.
        if (throttleConfig != null) {
            ProxyManager.applyThrottling(tp, proxyServer, throttleConfig);
            proxyServer.setThrottling(true);
        } else {
            proxyServer.setThrottling(false);
        }
    }

    @Override
    public final void setProxySSL(boolean proxySSLEnabled) {
        proxyServer.setEnabled2(proxySSLEnabled);
    }

    @Override
    public final void useSSLLocations(Collection<? extends LocationPattern> sslLocations, Collection<? extends LocationPattern> sslExcludeLocations) {
        proxyServer.setHostRules(sslLocations, sslExcludeLocations);
    }

    @Override
    public final void interruptLocations(Collection<? extends LocationPattern> locations) {
        proxyServer.closeConnectionsFor(locations);
    }

    @Override
    public final void bind(int port) throws IOException {
        // Records the port actually bound, so binding port 0 publishes the assigned one.
        proxyServer.start(port);
        System.setProperty("proxyPort", "" + proxyServer.getLocalPort());
    }

    @Override
    public final void unbind()
            throws IOException {
        // Stops the server and removes the published port.
        proxyServer.stop();
        System.clearProperty("proxyPort");
    }

    @Override
    public final int getPort() {
        return proxyServer.getLocalPort();
    }

    @Override
    public final boolean isBound() {
        // Bound means the interceptor reports itself running.
        return proxyServer.isRunning();
    }

    @Override
    public final void setSupportsTransparent(boolean supports) {
        proxyServer.setTransparent(supports);
    }

    @Override
    public final void setSupportsH2(boolean supports) {
        proxyServer.setEnabled(supports);
    }

    @Override
    public final void setDNSResolver(DNSResolver dnsResolver) {
        proxyServer.setResolver(dnsResolver);
    }
}
