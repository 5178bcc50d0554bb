/*
 * Opens, describes and reuses the outbound socket behind a proxied exchange. connect chooses among
 * an external HTTP(S) proxy, a direct connection and a SOCKS proxy. It records addresses, ports,
 * timings and proxy details on the event, fires the base's connecting and connected notifications
 * and wraps the socket streams. The chosen path is kept in proxyProtocol, remoteAddress,
 * remotePort, socksHost and socksPort, which matches, populateEvent and describe read, so they
 * give meaningful answers only after connect. matches returns false when this connection can serve
 * a new event and true when it cannot.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.Connection;
import com.xk72.proxy.FilteredRemoteConnection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;
import com.xk72.proxy.server.ProxyBase;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class HttpRemoteConnection extends FilteredRemoteConnection
{
    private static final Logger LOG = LoggerFactory.getLogger("com.xk72.proxy.http.HttpRemoteConnection");

    protected ProxyBase base;
    /**
     * Null for a direct connection, "socks" for the SOCKS path, otherwise the event protocol that
     * was used to reach the external HTTP proxy.
     */
    private String proxyProtocol;

    /**
     * Target host and port as handed to the SOCKS proxy; they are set only on the SOCKS path and
     * compared in matches, so a SOCKS socket is reused only for the same target.
     */
    private String socksHost;
    private int socksPort;

    public HttpRemoteConnection(ProxyBase base)
    {
        super();
        this.base = base;
    }

    @Override
    public boolean isHttpProxied()
    {
        // True only after connect took the external HTTP proxy path; a direct connection (null)
        // and "socks" both give false.
        if (proxyProtocol == null || "socks".equals(proxyProtocol)) {
            return false;
        }

        return true;
    }

    /**
     * Tries the paths in order: the external proxy for the event's protocol when the route can
     * carry HTTP, then a direct connection unless the base wants SOCKS for this host, otherwise
     * SOCKS. Checked exceptions from the base's connect and resolve calls propagate through
     * SneakyThrows without being declared.
     */
    @Override
    @SneakyThrows
    public void connect(ProxyEvent evt)
    {
        // Set in each branch just before the socket is opened, so the recorded connect duration
        // leaves out DNS time, which is stored separately.
        long connectStart;

        // decide whether or not we use a proxy (direct connection) for this
        // connection
        if (this.usesHttpRoute(evt) && this.base.shouldUseExternalProxy(evt.getHost(), evt.getRemoteAddress(), evt.getProtocol())) {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Establishing " + evt.getProtocol() + " proxy connection");
            }

            // attempt to create a connection by http/cONNECT
            this.proxyProtocol = evt.getProtocol();
            this.remoteAddress = null;    // this will not be set from this point on
            // With remoteAddress null and remotePort zero, populateEvent has no target address or
            // port to copy into later events.
            this.remotePort = 0;

            evt.setExternalProxyProtocol(this.proxyProtocol);

            this.base.fireConnectingToRemote(evt);
            connectStart = System.currentTimeMillis();
            // connect to the proxy server
            this.socket = this.base.connectExternal(evt.getProtocol(), evt.getHost(), evt.getPortOrDefault());
            // Taken from the connected socket, so the event records the proxy's address and port
            // rather than the target's.
            evt.setProxyAddress(this.socket.getInetAddress());
            evt.setProxyPort(this.socket.getPort());
        }
        else if (!this.base.shouldUseExternalProxy(evt.getHost(), evt.getRemoteAddress(), "socks")) {
            this.proxyProtocol = null;

            // connect direct
            InetAddress[] addresses;
            // Resolution runs only when the event has no address; the DNS duration is stored in
            // the finally block even when resolution throws.
            if (evt.getRemoteAddress() == null) {
                // resolve the name
                this.base.fireResolvingRemote(evt);
                long dnsStart = System.currentTimeMillis();
                try {
                    addresses = this.base.getResolver().resolveAll(evt.getHost());
                }
                finally {
                    evt.setDnsDuration(System.currentTimeMillis() - dnsStart);
                }
            }
            else {
                addresses = new InetAddress[] {evt.getRemoteAddress()};
            }

            // A zero port means unset: an event with port 0 gets getPortOrDefault, and the value
            // is written back so that matches later compares the same number.
            this.remotePort = evt.getRemotePort();
            if (this.remotePort == 0) {
                this.remotePort = evt.getPortOrDefault();
                evt.setRemotePort(this.remotePort);
            }
            this.base.fireConnectingToRemote(evt);

            // connect to the end point
            connectStart = System.currentTimeMillis();
            // Each resolved address is tried in order until one connects; error keeps the first
            // failure and is cleared on success. With addresses A and B, where A refuses and B
            // accepts, the event ends with address B and no exception is thrown; if both fail, A's
            // exception is thrown.
            IOException error = null;
            for (InetAddress address : addresses) {
                try {
                    // connect to the host
                    this.remoteAddress = address;
                    // Set before each attempt, so the event names the address being tried.
                    evt.setRemoteAddress(address);
                    this.socket = this.base.connectDirect(evt.getProtocol(), address, evt.getHost(), this.remotePort);
                    error = null;
                    break;
                }
                catch (IOException ex) {
                    if (error == null) {
                        error = ex;
                    }
                    LOG.debug("Error connecting to IP address " + address + ": " + ex.getMessage());
                }
            }
            if (error != null) {
                throw error;
            }
        }
        else {
            if (LOG.isDebugEnabled()) {
                LOG.debug("Establishing SOCKS proxy connection");
            }

            this.proxyProtocol = "socks";
            this.remoteAddress = null;    // this will not be set from this point on
            this.remotePort = 0;

            evt.setExternalProxyProtocol(this.proxyProtocol);

            this.base.fireConnectingToRemote(evt);
            connectStart = System.currentTimeMillis();
            // connect using SOCKS
            this.socket = this.base.connectViaSocks(evt.getProtocol(), evt.getRemoteAddress(), evt.getHost(), evt.getPortOrDefault());
            this.socksHost = evt.getHost();
            this.socksPort = evt.getPortOrDefault();
            evt.setProxyAddress(this.socket.getInetAddress());
            evt.setProxyPort(this.socket.getPort());
        }

        if (LOG.isDebugEnabled()) {
            LOG.debug("Established connection to " + this.socket.getRemoteSocketAddress());
        }
        // transport must be set before addConnectionAttributes and the local-port lookup, which
        // read it.
        this.transport = this.socket;
        this.addConnectionAttributes(evt);
        evt.setRemoteLocalPort(this.transport.getLocalPort());
        // The socket was just opened, so this exchange did not reuse a kept-alive connection.
        evt.setKeptAlive(false);

        this.outputStream = this.socket.getOutputStream();
        this.inputStream = this.socket.getInputStream();

        // Measured after the stream lookups, so the duration includes them but not DNS time.
        evt.setConnectDuration(System.currentTimeMillis() - connectStart);

        this.base.fireConnectedToRemote(evt);

        // The wrappers are created after the connected notification: output counts the bytes
        // written and input reads HTTP headers from the raw socket stream.
        this.output = new CountingOutputStream(this.outputStream);
        this.input = new HttpHeaderReader(this.inputStream);
    }

    /**
     * An event without a connection counts as HTTP. SOCKS and FORWARD return false, so they never
     * use the external HTTP proxy, and a route not listed throws IllegalArgumentException.
     */
    private static boolean usesHttpRoute(ProxyEvent evt)
    {
        // only routes that carry plain HTTP may go through an external HTTP proxy
        Connection connection;
        if ((connection = evt.getConnection()) == null) {
            return true;
        }

        Connection.Route route;
        switch (route = connection.getRoute()) {
            case HTTP:
                return true;
            case SOCKS:
                return false;
            case REVERSE:
                return true;
            case SOCKS_HTTP:
                return true;
            case FORWARD_HTTP:
                return true;
            case FORWARD:
                return false;
            default:
                throw new IllegalArgumentException("Unrecognised route " + route);
        }
    }

    /**
     * Repeats the three-way choice made in connect, recomputing the base's proxy decision for the
     * new event. It returns false when this connection fits the event and true when it does not.
     */
    @Override
    @SneakyThrows
    public boolean matches(ProxyEvent evt)
    {
        if (this.usesHttpRoute(evt) && this.base.shouldUseExternalProxy(evt.getHost(), evt.getRemoteAddress(), evt.getProtocol())) {
            // reuse the connection to the proxy, if the protocol used (http/https) matches
            if (!equalsNullSafe(this.proxyProtocol, evt.getProtocol())) {
                // For example, a socket opened to the proxy for "http" does not fit an "https"
                // event.
                return true;
            }
        }
        else if (this.base.shouldUseExternalProxy(evt.getHost(), evt.getRemoteAddress(), "socks")) {
            // reuse the connection to the proxy, if SOCKS is used
            if (!equalsNullSafe(this.proxyProtocol, "socks")) {
                return true;
            }
            else {
                // if this is the same host and port, then we can reuse the connection
                if (!evt.getHost().equals(this.socksHost) || evt.getPortOrDefault() != this.socksPort) {
                    return true;
                }
            }
        }
        else {
            // On the direct path the port is defaulted the same way as in connect before
            // comparing, so an unset port matches a connection made to the default port.
            int remotePort = evt.getRemotePort();
            if (remotePort == 0) {
                remotePort = evt.getPortOrDefault();
            }

            if ((remotePort != this.remotePort)) {
                return true;
            }

            // reuse the connection to the host, if the host matches
            if (evt.getRemoteAddress() != null) {
                if (!equalsNullSafe(evt.getRemoteAddress(), this.remoteAddress)) {
                    return true;
                }
            }
            else {
                // if this is the IP that we connected to, or if the host-name
                // matches, then reuse it
                String remoteHostName = this.remoteAddress == null ? null : this.remoteAddress.getHostName();
                if (equalsNullSafe(evt.getHost(), remoteHostName)) {
                    return false;
                }

                // Otherwise the event's host is resolved, and the connection fits if any result
                // equals the connected address, which is then copied into the event. An unknown
                // host leaves match true, and the DNS time is recorded in either case.
                boolean match = true;
                long dnsStart = System.currentTimeMillis();
                try {
                    // resolve the name
                    InetAddress[] addresses = this.base.getResolver().resolveAll(evt.getHost());
                    for (InetAddress address : addresses) {
                        if (equalsNullSafe(address, this.remoteAddress)) {
                            evt.setRemoteAddress(address);
                            match = false;
                            break;
                        }
                    }
                }
                catch (UnknownHostException ex) {
                    // just fails to match
                }
                finally {
                    evt.setDnsDuration(System.currentTimeMillis() - dnsStart);
                }

                if (match) {
                    return true;
                }
            }
        }
        return false;
    }

    /**
     * Fills in only the values the event lacks (a null address, zero ports) from this connection,
     * and adds proxy address details only when a proxy was used.
     */
    @Override
    public final void populateEvent(ProxyEvent evt)
    {
        if (evt.getRemoteAddress() == null) {
            evt.setRemoteAddress(this.remoteAddress);
        }
        if (evt.getRemotePort() == 0) {
            evt.setRemotePort(this.remotePort);
        }
        if (this.transport != null && evt.getRemoteLocalPort() == 0) {
            evt.setRemoteLocalPort(this.transport.getLocalPort());
        }
        if (this.proxyProtocol != null) {
            evt.setExternalProxyProtocol(this.proxyProtocol);
            if (this.socket != null) {
                evt.setProxyAddress(this.socket.getInetAddress());
                evt.setProxyPort(this.socket.getPort());
            }
        }
        this.addConnectionAttributes(evt);
    }

    private void addConnectionAttributes(ProxyEvent evt)
    {
        if (this.socket != null) {
            // The socket's identity hash labels the connection, so every event that shares a
            // socket shows the same number.
            evt.setConnectionAttribute("Server Connection", "#" + System.identityHashCode(this.socket));
            if (this.proxyProtocol != null) {
                evt.setConnectionAttribute(this.proxyProtocol + " proxy", this.socket.getInetAddress().toString() + ":" + this.socket.getPort());
            }
        }
    }

    // describe this connection
    public final String describe()
    {
        // Returns the identity-hash label, followed by the remote host name when getRemoteAddress
        // returns an address.
        InetAddress remoteAddress;
        if ((remoteAddress = this.getRemoteAddress()) == null) {
            return "#" + System.identityHashCode(this.socket);
        }
        return "#" + System.identityHashCode(this.socket) + " [" + remoteAddress.getHostName() + "]";
    }

    /**
     * Returns false: this class opens a plain socket.
     */
    @Override
    public boolean isSecure()
    {
        return false;
    }
}
