package com.xk72.proxy;

/**
 * A running proxy service that can be shut down.
 */
public interface ProxyService {

    void shutdown();

}
