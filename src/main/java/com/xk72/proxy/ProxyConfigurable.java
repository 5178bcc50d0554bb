package com.xk72.proxy;

/**
 * A proxy whose upstream proxies can be configured.
 */
public interface ProxyConfigurable {
}
