/*
 * Socket proxy server that creates a new HttpProxyHandler on the HTTP route each time a connection
 * handler is requested.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Connection;
import com.xk72.proxy.TransactionHandler;
import com.xk72.proxy.server.SocketProxyServer;

public final class HttpConnectionFactory extends SocketProxyServer
{
    @Override
    protected final TransactionHandler getConnectionHandler()
    {
        return new HttpProxyHandler(this, Connection.Route.HTTP);
    }
}
