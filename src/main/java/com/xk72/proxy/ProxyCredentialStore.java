package com.xk72.proxy;

import com.xk72.charles.lib.ExternalProxyConfiguration;
import com.xk72.dns.DNSResolver;

/**
 * A proxy that knows the upstream proxies it goes through, with their credentials, and how it
 * resolves names.
 */
public interface ProxyCredentialStore extends ProxyConfigurable {

    /**
     * The upstream proxy for a protocol ("http", "https", "socks").
     */
    ProxySettings getProxySettings(String type);

    void setResolver(DNSResolver resolver);

    /**
     * The upstream proxies to use, or null for none.
     */
    void setExternalProxies(ExternalProxyConfiguration externalProxies);

}
