package com.xk72.proxy.ssl;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;

/**
 * Policy consulted with a proxy event and its connection.
 */
public interface SslInterceptPolicy
{
    /**
     * Returns {@code true} if this policy accepts the given event on the given connection.
     */
    boolean registerConnection(ProxyEvent pev, Connection connection);

    /**
     * Handles the given event.
     */
    void unregisterConnection(ProxyEvent pev);
}
