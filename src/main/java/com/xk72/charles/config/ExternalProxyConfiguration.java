package com.xk72.charles.config;

import com.xk72.proxy.ProxySettings;

import java.util.ArrayList;
import java.util.List;

/**
 * The upstream proxies as configured: one for each protocol of
 * {@link com.xk72.charles.lib.ExternalProxyConfiguration#PROTOCOLS}, in that order, and the
 * domains that go direct.
 */
public class ExternalProxyConfiguration extends AbstractConfiguration {
    private static final long serialVersionUID = 1L;

    private boolean enabled;
    private List<String> bypassDomains = new ArrayList<>();
    private boolean alwaysBypassLocalhost = true;
    private List<ProxySettings> configurations = new ArrayList<>();

    public boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }

    public List<String> getBypassDomains() {
        return bypassDomains;
    }

    public boolean isAlwaysBypassLocalhost() {
        return alwaysBypassLocalhost;
    }

    public List<ProxySettings> getConfigurations() {
        return configurations;
    }
}
