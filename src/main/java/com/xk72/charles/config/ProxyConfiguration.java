/*
 * Holds the proxy's settings as fields with defaults, which the getters return and the setters
 * replace. init runs the inherited setup, then makes sure both SSL location lists and their inner
 * pattern lists exist. Only five setters report changes through the inherited firePropertyChange:
 * the two SOCKS transparent flags, the port list, the range list and decryptSSL. The rest assign
 * silently, as do edits made through the returned lists and arrays.
 */
package com.xk72.charles.config;

import com.xk72.charles.ssl.CertificateConfiguration;

/**
 * The proxy's ports, SOCKS and transparent modes, HTTP/2, and which hosts SSL proxying is for.
 */
public class ProxyConfiguration extends AbstractConfiguration {
    private static final long serialVersionUID = 1L;

    /**
     * The default HTTP port; the SOCKS port below defaults to 8889.
     */
    private int port = 8888;
    private boolean dynamicHTTPPort;
    private boolean enableSOCKSProxy;
    private int SOCKSPort = 8889;
    private boolean dynamicSOCKSPort;
    private boolean enableSOCKSTransparentHTTPProxying = true;
    private boolean defaultSOCKSTransparentHTTPProxyPorts = true;
    /**
     * Null until a setter or a saved configuration supplies it, because there is no default array.
     */
    private int[] socksTransparentHTTPProxyPorts;
    /**
     * Stored flat, so {8000, 8100, 9000, 9010} means the two ranges 8000 to 8100 and 9000 to 9010,
     * and the length is even.
     */
    private int[] socksTransparentHTTPProxyPortRanges;
    private boolean transparentProxy;
    private boolean supportsH2 = true;
    private boolean decryptSSL;
    private LocationPatternConfiguration SSLLocations = new LocationPatternConfiguration();
    private LocationPatternConfiguration SSLExcludeLocations = new LocationPatternConfiguration();
    private CertificateConfiguration SSLRootCertificate;

    @Override
    public void init(CharlesConfiguration context) {
        // The inherited setup runs first. The lists are created before their init calls, since
        // calling init on a null list would throw.
        super.init(context);
        if (SSLLocations == null) {
            SSLLocations = new LocationPatternConfiguration();
        }
        if (SSLExcludeLocations == null) {
            SSLExcludeLocations = new LocationPatternConfiguration();
        }
        SSLLocations.init();
        SSLExcludeLocations.init();
    }

    public int getPort() {
        return port;
    }

    public void setPort(int port) {
        this.port = port;
    }

    public boolean isDynamicHTTPPort() {
        return dynamicHTTPPort;
    }

    public void setDynamicHTTPPort(boolean dynamicHTTPPort) {
        this.dynamicHTTPPort = dynamicHTTPPort;
    }

    public boolean isEnableSOCKSProxy() {
        return enableSOCKSProxy;
    }

    public void setEnableSOCKSProxy(boolean enableSOCKSProxy) {
        this.enableSOCKSProxy = enableSOCKSProxy;
    }

    public int getSOCKSPort() {
        return SOCKSPort;
    }

    public void setSOCKSPort(int port) {
        this.SOCKSPort = port;
    }

    public boolean isDynamicSOCKSPort() {
        return dynamicSOCKSPort;
    }

    public void setDynamicSOCKSPort(boolean dynamicSOCKSPort) {
        this.dynamicSOCKSPort = dynamicSOCKSPort;
    }

    public boolean isEnableSOCKSTransparentHTTPProxying() {
        return enableSOCKSTransparentHTTPProxying;
    }

    public void setEnableSOCKSTransparentHTTPProxying(boolean enable) {
        // The old value is read before assignment so that the event can carry both the old and the
        // new value.
        final boolean old = enableSOCKSTransparentHTTPProxying;
        enableSOCKSTransparentHTTPProxying = enable;
        firePropertyChange("enableSOCKSTransparentHTTPProxying", old, enable);
    }

    public boolean isDefaultSOCKSTransparentHTTPProxyPorts() {
        return defaultSOCKSTransparentHTTPProxyPorts;
    }

    public void setDefaultSOCKSTransparentHTTPProxyPorts(boolean useDefault) {
        final boolean old = defaultSOCKSTransparentHTTPProxyPorts;
        defaultSOCKSTransparentHTTPProxyPorts = useDefault;
        firePropertyChange("defaultSOCKSTransparentHTTPProxyPorts", old, useDefault);
    }

    public int[] getSocksTransparentHTTPProxyPorts() {
        // Returns the stored array itself, so editing its elements changes the configuration
        // without firing any event.
        return socksTransparentHTTPProxyPorts;
    }

    public void setSocksTransparentHTTPProxyPorts(int[] ports) {
        final int[] old = socksTransparentHTTPProxyPorts;
        socksTransparentHTTPProxyPorts = ports;
        // The event carries array references. A caller that edits the returned array and passes
        // the same array back sends it as both the old and the new value.
        firePropertyChange("socksTransparentHTTPProxyPorts", old, ports);
    }

    /**
     * Pairs of first and last port.
     */
    public int[] getSocksTransparentHTTPProxyPortRanges() {
        return socksTransparentHTTPProxyPortRanges;
    }

    public void setSocksTransparentHTTPProxyPortRanges(int[] ranges) {
        final int[] old = socksTransparentHTTPProxyPortRanges;
        socksTransparentHTTPProxyPortRanges = ranges;
        firePropertyChange("socksTransparentHTTPProxyPortRanges", old, ranges);
    }

    public boolean isTransparentProxy() {
        return transparentProxy;
    }

    public void setTransparentProxy(boolean transparentProxy) {
        // Unlike decryptSSL, this setter fires no event.
        this.transparentProxy = transparentProxy;
    }

    public boolean isSupportsH2() {
        return supportsH2;
    }

    public void setSupportsH2(boolean supportsH2) {
        this.supportsH2 = supportsH2;
    }

    public boolean isDecryptSSL() {
        return decryptSSL;
    }

    public void setDecryptSSL(boolean decryptSSL) {
        final boolean old = this.decryptSSL;
        this.decryptSSL = decryptSSL;
        // Fires an event, unlike the setters for transparentProxy and supportsH2.
        firePropertyChange("decryptSSL", old, decryptSSL);
    }

    /**
     * Both location getters return live objects, so edits made through them fire no event.
     */
    public LocationPatternConfiguration getSSLLocations() {
        return SSLLocations;
    }

    public LocationPatternConfiguration getSSLExcludeLocations() {
        return SSLExcludeLocations;
    }

    public CertificateConfiguration getSSLRootCertificate() {
        return SSLRootCertificate;
    }

    public void setSSLRootCertificate(CertificateConfiguration certificate) {
        // Replaces the certificate without firing an event.
        this.SSLRootCertificate = certificate;
    }
}
