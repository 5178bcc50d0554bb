package com.xk72.proxy.transparent;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ssl.SslRouteHandler;

public final class TransparentProxyRoute extends SslRouteHandler {

    public TransparentProxyRoute(TransparentProxyServer server, Connection.Route route) {
        super(server, route);
    }

    /**
     * Turns the relative request URI into an absolute http URL using the request's Host header and continues.
     */
    @Override
    protected final void parseRequestUrl(ProxyEvent event, String ruri) throws ProxyException {
        super.parseRequestUrl(event, "http://" + event.getRequestHeader().getHost() + ruri);
    }

}
