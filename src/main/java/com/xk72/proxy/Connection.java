package com.xk72.proxy;

import com.xk72.proxy.server.SocketProxyServer;

import java.io.IOException;
import java.net.InetSocketAddress;

/**
 * A client's connection to the proxy, with the route it came in by and the kind of traffic it
 * carries, and the connection to the server that its requests go to, kept between requests where
 * the next request can use it.
 */
public class Connection {

    private final SocketProxyServer server;
    private final Connection parent;
    private final ProxyExchange client;
    private final Route route;
    private RemoteConnection remote;
    private ProxyEvent currentEvent;
    private volatile Type type;
    private String protocolVersion;
    private String tlsProtocol;
    private String cipherSuite;
    private String alpnProtocol;
    private String clientProcess;
    private volatile boolean closed;
    private volatile boolean closedByClient;
    private volatile boolean terminated;

    public Connection(SocketProxyServer server, Connection parent, ProxyExchange client, Route route, RemoteConnection remote) {
        this.server = server;
        this.parent = parent;
        this.client = client;
        this.route = route;
        this.remote = remote;
    }

    /**
     * The connection to the server for the event's request: the one in use when it can carry it,
     * otherwise a new one from the server.
     */
    public synchronized RemoteConnection acquireRemote(ProxyEvent event) {
        if (remote != null && (!remote.isConnected() || remote.matches(event))) {
            remote.close();
            remote = null;
        }
        if (remote == null) {
            remote = server.createRemoteConnection(event);
        }
        currentEvent = event;
        return remote;
    }

    public synchronized void closeRemote() throws IOException {
        if (remote != null) {
            remote.close();
            remote = null;
        }
    }

    /**
     * The client has finished sending a request, or has gone.
     */
    public void endRequest() {
        currentEvent = null;
    }

    /**
     * Whether the connection has been closed, by the client or by the proxy. It is the same
     * between requests and during one.
     */
    public boolean isClosed(boolean betweenRequests) {
        return closed;
    }

    public boolean isClosedByClient() {
        return closedByClient;
    }

    public boolean isTerminated() {
        return terminated;
    }

    /**
     * Closes the client's connection and the server's.
     */
    public void close() {
        closed = true;
        try {
            client.close();
        } catch (IOException e) {
            // already closed
        }
        try {
            closeRemote();
        } catch (IOException e) {
            // already closed
        }
    }

    /**
     * Ends the connection on the user's request, the request on it included.
     */
    public void interrupt() {
        terminated = true;
        final RemoteConnection r = remote;
        if (r != null) {
            r.terminate(currentEvent);
        }
        close();
    }

    /**
     * Releases the connection to the server once the client has gone.
     */
    public void releaseResources() {
        closedByClient = !closed;
        closed = true;
        try {
            closeRemote();
        } catch (IOException e) {
            // already closed
        }
    }

    public InetSocketAddress getClient() {
        return new InetSocketAddress(client.getRemoteAddress(), client.getRemotePort());
    }

    public ProxyExchange getClientExchange() {
        return client;
    }

    /**
     * Where the server connection goes, or null when there is none.
     */
    public InetSocketAddress getRemoteEndpoint() {
        final ProxyEvent event = currentEvent;
        return event == null || event.getRemoteAddress() == null ? null : new InetSocketAddress(event.getRemoteAddress(), event.getRemotePort());
    }

    public Connection getParentConnection() {
        return parent;
    }

    public Route getRoute() {
        return route;
    }

    public Type getType() {
        return type;
    }

    public void setType(Type type) {
        this.type = type;
    }

    public void setProtocolVersion(String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    /**
     * The TLS agreed with the server.
     */
    public void setNegotiatedTls(String protocol, String cipherSuite, String alpnProtocol) {
        this.tlsProtocol = protocol;
        this.cipherSuite = cipherSuite;
        this.alpnProtocol = alpnProtocol;
    }

    public boolean isSecure() {
        return tlsProtocol != null;
    }

    public String getClientProcess() {
        return clientProcess;
    }

    public void setClientProcess(String clientProcess) {
        this.clientProcess = clientProcess;
    }

    /**
     * How the client reached the proxy.
     */
    public enum Route {
        HTTP("HTTP"),
        SOCKS("SOCKS"),
        SOCKS_HTTP("SOCKS (HTTP)"),
        REVERSE("Reverse Proxy"),
        FORWARD("Port Forwarding"),
        FORWARD_HTTP("Port Forwarding (HTTP)");

        private final String displayName;

        Route(final String displayName) {
            this.displayName = displayName;
        }

        public String getDisplayName(final Connection connection) {
            return displayName;
        }
    }

    /**
     * What the connection carries.
     */
    public enum Type {
        HTTP_1("HTTP/1"),
        HTTP_2("HTTP/2"),
        HTTPS("HTTPS"),
        WEBSOCKET("WebSocket"),
        OPAQUE("Tunnel"),
        OPAQUE_TLS("TLS Tunnel"),
        PROXIED("Proxied");

        private final String displayName;

        Type(final String displayName) {
            this.displayName = displayName;
        }

        /**
         * The name, or the HTTP version the client spoke, with the TLS protocol, cipher suite and
         * application protocol of a secure connection.
         */
        public String getDisplayName(final Connection connection) {
            if (connection == null) {
                return displayName;
            }
            final String name = this == HTTP_1 && connection.protocolVersion != null ? connection.protocolVersion : displayName;
            return connection.isSecure() ? name + " (" + connection.tlsProtocol + ", " + connection.cipherSuite
                    + (connection.alpnProtocol != null ? ", " + connection.alpnProtocol : "") + ")" : name;
        }
    }

}
