package com.xk72.proxy.http;

import com.xk72.proxy.ProxyEvent;

/**
 * Gives the client connection of a tunnel the timeout of the connection to the server, once the
 * tunnel is open, so both ends wait alike; a failed tunnel leaves the client without one.
 */
final class ExternalProxyNegotiator implements ConnectCallback
{
    private final ConnectionContext context;

    /**
     * @param handler the handler of the client connection
     * @param event the CONNECT request
     * @param context the client connection, whose exchange gets the timeout
     */
    ExternalProxyNegotiator(HttpProxyHandler handler, ProxyEvent event, ConnectionContext context)
    {
        this.context = context;
    }

    @Override
    public void setTimeout(int timeout)
    {
        context.handler.setTimeout(timeout);
    }

    @Override
    public void cancelTimeout()
    {
        context.handler.setTimeout(0);
    }
}
