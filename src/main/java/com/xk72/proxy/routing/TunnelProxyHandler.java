/*
 * Handles a raw socket connection by relaying its bytes unchanged to a remote host, recording it
 * as a CONNECT event over the "socket" protocol. The handle method registers the connection, fills
 * in the event and runs relayThroughTunnel through execute, which opens the remote side and relays
 * until done. The event is named by the given host name, then "localhost" for a loopback client,
 * then the client address's host name. Whatever the outcome, the client exchange is closed and the
 * connection is released and unregistered.
 */
package com.xk72.proxy.routing;

import com.xk72.proxy.Connection;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyExchange;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.ConnectionContext;
import com.xk72.proxy.http.ConnectionListener;
import com.xk72.proxy.http.HttpSettings;
import com.xk72.proxy.ssl.SslRouteHandler;

import java.io.IOException;
import java.net.InetAddress;
import java.net.SocketException;
import java.util.Date;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A TransactionHandler that forwards incoming traffic as-is to the 
 * remote host.
 *
 */
public final class TunnelProxyHandler extends SslRouteHandler {

    private static final Logger LOG = LoggerFactory.getLogger("com.xk72.proxy.tunnel.ForwardingProxyHandler");

    private final ConnectionListener clientConnection;
    private final InetAddress clientAddress;
    private final String hostName;
    private final int port;
    private final Connection.Route route;

    public TunnelProxyHandler(final SocketProxyServer server, final Connection.Route route, final ConnectionListener clientConnection, final InetAddress clientAddress, final String hostName, final int port) {
        super(server, route);

        this.route = route;
        this.clientConnection = clientConnection;
        this.clientAddress = clientAddress;
        this.hostName = hostName;
        this.port = port;
    }
    
    @Override
    public final void handle(final ProxyExchange exchange) {
    	// One context per call holds the connection, exchange and event shared by execute and
    	// relayThroughTunnel.
    	final ConnectionContext cm = new ConnectionContext(new Connection(proxyServer, null, exchange, route, null));

    	cm.handler = exchange;
    	cm.event = new ProxyEvent(proxyServer);
		// Paired with unregisterConnection in the finally block, so no path leaves the connection
		// registered.
		proxyServer.registerConnection(cm.connection);
    	
		try {
			cm.event.initWithClientConnection(cm.connection, exchange);
			cm.event.setStartTime(new Date());

			// Listeners are notified before method, protocol and host are set on the event.
			proxyServer.notifyStarted(cm.event);
			
			cm.event.setMethod("CONNECT");
			cm.event.setProtocol("socket");
			cm.event.setPort(port);
			if (hostName != null) {
				cm.event.setHost(hostName);
			} else if (clientAddress.isLoopbackAddress()) {
				cm.event.setHost("localhost");
			} else {
				// Flags that the host is only the address's name, not one supplied by the client.
				cm.event.setAttribute("HttpProxyHandler.HOST_NAME_IS_RAW", Boolean.TRUE);
				cm.event.setHost(clientAddress.getHostName());
			}
			
			if (clientAddress != null) {
				cm.event.setRemoteAddress(clientAddress);
			}
			
			try {
                execute(cm, this::relayThroughTunnel);
            } catch (final Exception e) {
                // On failure the end time is set only if not already set, the exception is
                // recorded and listeners are told the transaction finished.
                cm.event.setTransactionEndIfUnset(new Date());
                cm.event.setException(e);
            	proxyServer.notifyFinished(cm.event);
            }
		} finally {
			try {
				exchange.close();
			} catch (IOException e) {
				// ignore
			}
			// Runs after the exchange is closed, whether or not relaying succeeded.
			cm.connection.releaseResources();
			proxyServer.unregisterConnection(cm.connection);
		}
    }
    
    private Void relayThroughTunnel(final ConnectionContext cm) {
		final ConnectRemoteConnection remoteConnection;
		// A null remote connection means nothing is relayed and nothing needs closing.
		if ((remoteConnection = connectRemote(cm, clientConnection)) != null) {
			try {
				relay(remoteConnection, cm);
			} finally {
				try {
					// The remote side is closed even if relay throws; a "Socket is closed" error
					// means it was already closed and is not logged.
					cm.connection.closeRemote();
				} catch (SocketException e) {
					if (!"Socket is closed".equals(e.getMessage()))
						LOG.warn("HttpProxyHandler: failed to close remote connection: " + e, e);
				} catch (IOException e) {
					LOG.warn("HttpProxyHandler: failed to close remote connection: " + e, e);
				}
			}
		}
        return null;
    }

    /**
     * Reads the settings with the exchange's timeout temporarily set to 256,
     * restoring the previous timeout afterwards.
     */
	@Override
	public final HttpSettings newPlainReader(final ProxyEvent event, final ProxyExchange in) throws java.io.EOFException {
		// Saved first so the finally block can restore it even when super.newPlainReader throws.
		int timeout = in.getTimeout();
		try {
			in.setTimeout(256);
			return super.newPlainReader(event, in);
		} finally {
			in.setTimeout(timeout);
		}
	}

}
