package com.xk72.proxy.http;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyExchange;

/**
 * Holds a {@link Connection} together with its current exchange handler and event.
 */
public final class ConnectionContext
{
    /**
     * Fixed for the life of the context, while the handler and event change from one exchange to
     * the next.
     */
    public final Connection connection;
    public ProxyExchange handler;
    public ProxyEvent event;

    public ConnectionContext(Connection c)
    {
        this.connection = c;
    }
}
