/*
 * Tunnels each incoming connection to one configured host and port. Each connection gets a new
 * TunnelProxyHandler on the FORWARD route with a listener that ignores events, and that handler
 * reads the target when it is created, so setter changes affect later connections.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.Connection;
import com.xk72.proxy.TransactionHandler;
import com.xk72.proxy.ssl.intercept.SslInterceptor;
import com.xk72.proxy.routing.TunnelProxyHandler;

public final class ForwardingProxy extends SslInterceptor {

    private String targetHost;
    private int targetPort;

    public ForwardingProxy() {
        setEnabled2(true);
    }

    @Override
    protected final TransactionHandler getConnectionHandler() {
        return new TunnelProxyHandler(this, Connection.Route.FORWARD, new NoOpListener(), null, this.targetHost, this.targetPort);
    }

    public final void setTargetHost(String targetHost) {
        this.targetHost = targetHost;
    }

    public final void setTargetPort(int targetPort) {
        this.targetPort = targetPort;
    }
}
