package com.xk72.charles.lib;

import com.xk72.common.net.LocationPattern;
import com.xk72.proxy.ProxySettings;

import java.util.List;

/**
 * The upstream proxies a proxy server goes through, as it uses them: one for each of the
 * protocols in {@link #PROTOCOLS}, the destinations that bypass them, and whether local
 * destinations always do.
 */
public final class ExternalProxyConfiguration {

    /**
     * The protocols of the proxies, in the order {@link #setProxies(List)} takes them.
     */
    public static final String[] PROTOCOLS = {"http", "https", "socks"};

    private List<? extends LocationPattern> entries;
    private boolean bypassLocalhost;
    private List<? extends ProxySettings> proxies;

    /**
     * The proxy for the protocol, or null.
     */
    public ProxySettings getProxy(String protocol) {
        for (int i = 0; proxies != null && i < Math.min(PROTOCOLS.length, proxies.size()); i++) {
            if (PROTOCOLS[i].equalsIgnoreCase(protocol)) {
                return proxies.get(i);
            }
        }
        return null;
    }

    /**
     * @param proxies the proxies for the protocols of {@link #PROTOCOLS}, in that order
     */
    public void setProxies(List<? extends ProxySettings> proxies) {
        this.proxies = proxies;
    }

    /**
     * The destinations that go direct, or null for none.
     */
    public List<? extends LocationPattern> getEntries() {
        return entries;
    }

    public void setEntries(List<? extends LocationPattern> entries) {
        this.entries = entries;
    }

    public boolean isBypassLocalhost() {
        return bypassLocalhost;
    }

    /**
     * Whether local destinations always go direct.
     */
    public void setEnabled(boolean bypassLocalhost) {
        this.bypassLocalhost = bypassLocalhost;
    }
}
