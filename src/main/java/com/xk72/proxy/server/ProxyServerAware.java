/*
 * Base for transaction handlers that need the SocketProxyServer they serve, kept in a public field
 * set at construction.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.TransactionHandler;

public abstract class ProxyServerAware implements TransactionHandler {
    public SocketProxyServer server;

    public ProxyServerAware(final SocketProxyServer server) {
        this.server = server;
    }
}
