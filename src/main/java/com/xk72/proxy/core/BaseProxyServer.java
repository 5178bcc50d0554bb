package com.xk72.proxy.core;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.RemoteConnection;
import com.xk72.proxy.http.HttpRemoteConnection;
import com.xk72.proxy.ssl.SslConnection;
import com.xk72.proxy.throttling.BypassListProxy;
import lombok.SneakyThrows;

import java.io.IOException;

/**
 * A proxy server that tells its listeners what happens to its connections and transactions, stage
 * by stage, and makes the connections to servers that its requests need.
 */
public abstract class BaseProxyServer extends BypassListProxy {

    public abstract void stop() throws IOException;

    @Override
    @SneakyThrows
    public void shutdown() {
        stop();
    }

    /**
     * A new connection to a server for the event: for CONNECT a tunnel, which carries TLS of its
     * own when the tunnel is intercepted; otherwise HTTP.
     */
    public RemoteConnection createRemoteConnection(ProxyEvent event) {
        return "CONNECT".equals(event.getMethod()) ? new SslConnection(this) : new HttpRemoteConnection(this);
    }

    public final void registerConnection(Connection connection) {
        fireConnectionEstablished(connection);
    }

    public final void unregisterConnection(Connection connection) {
        fireConnectionTerminated(connection);
    }

    /** The request header has arrived. */
    public final void notifyCreated(ProxyEvent event) {
        fireTransactionConnect(event);
    }

    /** The request line has been read. */
    public final void notifyRequest(ProxyEvent event) {
        fireReceivedRequestAddress(event);
    }

    /** The URL of the request is known. */
    public final void notifyResponse(ProxyEvent event) {
        fireReceivedRequestURL(event);
    }

    /** The request header has been taken in. */
    public final void notifyStarted(ProxyEvent event) {
        fireReceivedRequestHeader(event);
    }

    /** The whole request has gone; a listener may refuse it. */
    @SneakyThrows
    public final void notifyComplete(ProxyEvent event) {
        fireReceivedRequest(event);
    }

    /** The response header has arrived. */
    public final void notifyTransferred(ProxyEvent event) {
        fireReceivedResponseHeader(event);
    }

    /** The whole response has arrived. */
    public final void notifyRemoved(ProxyEvent event) {
        fireReceivedResponse(event);
    }

    public final void notifyEnded(ProxyEvent event) {
        fireTransactionComplete(event);
    }

    public final void notifyUpgraded(ProxyEvent event) {
        fireWebSocketEstablished(event);
    }

    public final void notifyFinished(ProxyEvent event) {
        fireTransactionException(event);
    }

    /** The request was refused. */
    public final void notifyAborted(ProxyEvent event) {
        fireTransactionBlocked(event);
    }

    /** The transaction is dropped, such as a CONNECT whose tunnel carries requests of its own. */
    public final void notifyDiscarded(ProxyEvent event) {
        fireCancelTransaction(event);
    }
}
