/*
 * Holds the outbound side shared by the proxy servers. It decides whether a destination should use
 * a configured external proxy, and it opens sockets directly, through an external proxy, or via a
 * chained SOCKS server. It also broadcasts each stage of a transaction to registered listeners.
 * Resolver, external proxy configuration and interceptor are plain fields set through setters.
 * Each fire method stamps the event with a ProxyEventStatus and then calls the listeners in
 * registration order, so listeners can read the current stage from the event.
 */
package com.xk72.proxy.server;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.lib.ExternalProxyConfiguration;
import com.xk72.common.net.Location;
import com.xk72.common.net.LocationMatcher;
import com.xk72.dns.DNSResolver;
import com.xk72.proxy.AddressFilter;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyCredentialStore;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventNotifier;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.ProxySocket;
import com.xk72.proxy.socks.SOCKSProxyClient;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.IOException;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.ArrayList;
import java.util.regex.Pattern;

/**
 * ProxyBase
 */
public abstract class ProxyBase implements ProxyCredentialStore, ProxyEventNotifier {

    /**
     * Optional client filter consulted by SocketProxyServer.allowConnection; while null, every
     * client address is accepted.
     */
    protected AddressFilter interceptor;

    /**
     * Starts as a DefaultDNSResolver. It resolves external proxy host names, both for connecting
     * and for the loopback check.
     */
    private com.xk72.dns.DNSResolver resolver;

    /**
     * Null until setExternalProxies is called. While it is null, shouldUseExternalProxy returns
     * false, but connectViaSocks, connectExternal and getProxySettings dereference it, so they
     * need it set first.
     */
    private ExternalProxyConfiguration externalProxies;

    /**
     * Copy-on-write. addProxyListener swaps in an enlarged copy under the lock, and fire methods
     * iterate the list they read without locking. A listener added while an event is being fired
     * therefore receives only later events.
     */
    private transient ArrayList<ProxyListener> listeners = new ArrayList<ProxyListener>();

    public ProxyBase() {
        this.resolver = new com.xk72.dns.DefaultDNSResolver();
    }

    public void release() {
    }

    /**
     * Runs release during finalization, so a subclass's release cleanup also happens at garbage
     * collection.
     */
    @Override
	protected void finalize() throws Throwable {
        release();
        super.finalize();
    }

    /**
     * Checks run in order and the first match decides. A missing configuration or an inactive
     * proxy for the protocol gives false, as do hosts with the suffix tested below. With
     * bypass-localhost set, loopback targets give false. With no entry list, every remaining
     * target uses the proxy. Otherwise the result is the negation of LocationMatcher.matches
     * against the entries.
     */
    public final boolean shouldUseExternalProxy(final String host, final InetAddress remoteAddress, final String protocol) {
        if (externalProxies != null) {
            ProxySettings proxy = externalProxies.getProxy(protocol);
            if (proxy == null || !proxy.isActive())
                return false;

            if (host != null && host.endsWith(".charles"))
                return false;

            // A loopback remote address bypasses the proxy unless the proxy host itself resolves
            // to loopback, for example a second proxy on 127.0.0.1. Even then bypass-localhost,
            // checked next, still sends it direct.
            if (remoteAddress != null && remoteAddress.isLoopbackAddress() && !isLoopbackHost(proxy))
                return false;
            if (externalProxies.isBypassLocalhost()
                    &&
                    (
                    // There is no ip so we have to use host to determine if it resolves to a loopback address.
                            (remoteAddress == null && localHostPattern.matcher(host).matches())
                                    || (remoteAddress != null && remoteAddress.isLoopbackAddress())
                    )) {
                return false;
            } else if (externalProxies.getEntries() == null)
                return true;

            // The name compared with the entries is the host string when no address is known,
            // otherwise the address's host name, which InetAddress may fill by reverse lookup.
            // Names that AMFRPC.isIpv6Literal accepts in bracketed form are kept in brackets.
            final String realHost =
                    (remoteAddress == null)
                            ? host
                            : AMFRPC.isIpv6Literal("[" + remoteAddress.getHostName() + "]")
                            ? "[" + remoteAddress.getHostName() + "]"
                            : remoteAddress.getHostName();

            return !LocationMatcher.matches(new com.xk72.common.net.Location(protocol, realHost), externalProxies.getEntries());
        }
        return false;
    }

    /**
     * Anchored, case-insensitive match for localhost with an optional trailing dot, for 127.0.0.x
     * with a one to three digit last part, and for bracketed IPv6 loopback forms ending in 1.
     */
    private static final Pattern localHostPattern = Pattern.compile(
            "^("
                    + "localhost\\.?"
                    + "|127\\.0\\.0\\.[0-9]{1,3}"
                    + "|\\[(((0\\:){7})|((0\\:){1,6}\\:)|(\\:\\:))1\\]"
                    + ")$"
            , Pattern.CASE_INSENSITIVE);

    /**
     * Resolves with the current resolver; a host that cannot be resolved counts as not loopback.
     */
    private boolean isLoopbackHost(ProxySettings proxy) {
        try {
            final InetAddress addr = resolver.resolve(proxy.getHost());
            if (addr.isLoopbackAddress()) {
                return true;
            }
        } catch (UnknownHostException uhx) {
            // just ignore
        }
        return false;
    }

    /**
     * The SOCKS server address is resolved here, and credentials are set only when the settings
     * require authentication. The ChainedSocksSocket opens its own link through connectDirect, and
     * cli.connect then requests the target protocol, address, host and port.
     */
    public final ProxySocket connectViaSocks(final String protocol, final InetAddress ipAddr, final String host, final int port) throws IOException {
        final ProxySettings proxy = externalProxies.getProxy("socks");
        final SOCKSProxyClient cli = new ChainedSocksSocket(this, resolver.resolve(proxy.getHost()), proxy.getPort());
        if (proxy.isRequiresAuthentication()) {
            cli.setUsername(proxy.getUsername());
            cli.setPassword(proxy.getPassword());
        }
        return cli.connect(protocol, ipAddr, host, port);
    }

    /**
     * Only active settings are used; a missing or inactive proxy for the protocol fails with an
     * IOException naming the protocol.
     */
    public final ProxySocket connectExternal(final String protocol, final String host, final int port) throws IOException {
        final ProxySettings settings = externalProxies.getProxy(protocol);
        if (settings != null && settings.isActive()) {
            return connectThroughProxy(protocol, host, port, settings);
        }

        throw new IOException("Attempted to connect to external proxy for protocol \"" + protocol + "\" but no external proxy configured");
    }

    /**
     * Returns a socket to the proxy's own host and port, resolved with the current resolver. It
     * goes through connectDirect so that subclass socket rules also apply to the proxy hop.
     */
    protected ProxySocket connectThroughProxy(final String protocol, final String host, final int port, final ProxySettings proxy) throws IOException {
        return connectDirect(protocol,
                resolver.resolve(proxy.getHost()),
                proxy.getHost(), proxy.getPort());
    }

    /**
     * Base version opens a plain ProxySocket. connectThroughProxy and
     * ChainedSocksSocket.openSocket both end here, and ThrottledProxy overrides it.
     */
    public ProxySocket connectDirect(final String protocol, final InetAddress ipAddr, final String host, final int port) throws IOException {
        return new ProxySocket(ipAddr, port);
    }

    @Override
    public final ProxySettings getProxySettings(final String type) {
        return externalProxies.getProxy(type);
    }

    @Override
    public final void setExternalProxies(ExternalProxyConfiguration externalProxySettings) {
        this.externalProxies = externalProxySettings;
    }

    public final void setInterceptor(AddressFilter interceptor) {
        this.interceptor = interceptor;
    }

    public final DNSResolver getResolver() {
        return resolver;
    }

    @Override
    public final void setResolver(final DNSResolver psResolver) {
        this.resolver = psResolver;
    }

    @Override
    public final synchronized void addProxyListener(ProxyListener listener) {
        final ArrayList<ProxyListener> replacement = new ArrayList<ProxyListener>(listeners);
        replacement.add(listener);
        listeners = replacement;
    }

    /**
     * Listener exceptions are not caught in any fire method, so a throwing listener keeps later
     * listeners from seeing the event and the exception reaches the caller.
     */
    public final void fireConnectionEstablished(Connection conn) {
        for (ProxyListener l : listeners)
            l.connectionEstablished(conn);
    }

    public final void fireConnectionTerminated(Connection conn) {
        for (ProxyListener l : listeners)
            l.connectionTerminated(conn);
    }

    @Override
    public final void fireTransactionConnect(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.BEFORE);
        for (ProxyListener l : listeners)
            l.transactionConnect(event);
    }

    @Override
    public final void fireReceivedRequestAddress(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.RECEIVED_REQUEST_FIRST_LINE);
        for (ProxyListener l : listeners)
            l.receivedRequestAddress(event);
    }

    @Override
    public final void fireReceivedRequestURL(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.RECEIVED_REQUEST_URL);
        for (ProxyListener l : listeners)
            l.receivedRequestURL(event);
    }

    @Override
    public final void fireReceivedRequestHeader(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.RECEIVED_REQUEST_HEADER);
        for (ProxyListener l : listeners)
            l.receivedRequestHeader(event);
    }

    /**
     * The only fire method declaring ProxyException, so a listener's ProxyException passes to the
     * caller; the status is stamped before any listener runs.
     */
    @Override
    public final void fireReceivedRequest(ProxyEvent event) throws ProxyException {
        event.setStatus(ProxyEventStatus.RECEIVED_REQUEST_BODY);
        for (ProxyListener l : listeners)
            l.receivedRequest(event);
    }

    @Override
    public final void fireReceivingRequestBody(ProxyEvent event, final byte[] buf, final int bytesRead) {
        event.setStatus(ProxyEventStatus.RECEIVING_REQUEST_BODY);
        for (ProxyListener l : listeners)
            l.receivingRequestBody(event, buf, bytesRead);
    }

    @Override
    public final void fireReceivedResponseHeader(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.RECEIVED_RESPONSE_HEADER);
        for (ProxyListener l : listeners)
            l.receivedResponseHeader(event);
    }

    @Override
    public final void fireReceivingResponseBody(ProxyEvent event, final byte[] buf, final int bytesRead) {
        event.setStatus(ProxyEventStatus.RECEIVING_RESPONSE_BODY);
        for (ProxyListener l : listeners)
            l.receivingResponseBody(event, buf, bytesRead);
    }

    @Override
    public final void fireReceivedResponse(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.RECEIVED_RESPONSE_BODY);
        for (ProxyListener l : listeners)
            l.receivedResponse(event);
    }

    public final void fireWebSocketEstablished(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.RECEIVING_REQUEST_BODY);
        for (ProxyListener l : listeners) l.webSocketEstablished(event);
    }

    public final void fireReceivingRequestWebSocketMessage(final ProxyEvent event, final WebSocketMessage msg) {
        event.setStatus(ProxyEventStatus.RECEIVING_REQUEST_BODY);
        for (ProxyListener l : listeners) l.receivingRequestWebSocketMessage(event, msg);
    }

    public final void fireReceivingResponseWebSocketMessage(final ProxyEvent event, final WebSocketMessage msg) {
        event.setStatus(ProxyEventStatus.RECEIVING_RESPONSE_BODY);
        for (ProxyListener l : listeners) l.receivingResponseWebSocketMessage(event, msg);
    }


    public final void fireRequestWebSocketMessageParsingAborted(final ProxyEvent event) {
        for (ProxyListener l : listeners) l.requestWebSocketMessageParsingAborted(event);
    }

    public final void fireResponseWebSocketMessageParsingAborted(final ProxyEvent event) {
        event.setStatus(ProxyEventStatus.RECEIVING_RESPONSE_BODY);
        for (ProxyListener l : listeners) l.responseWebSocketMessageParsingAborted(event);
    }


    @Override
    public final void fireTransactionComplete(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.COMPLETE);
        for (ProxyListener l : listeners)
            l.transactionComplete(event);
    }

    @Override
    public final void fireTransactionException(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.EXCEPTION);
        for (ProxyListener l : listeners)
            l.transactionException(event);
    }

    public final void fireTransactionBlocked(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.BLOCKED);
        for (ProxyListener l : listeners)
            l.transactionBlocked(event);
    }

    /**
     * Cancellation gets the same EXCEPTION status as a failed transaction, so only the listener
     * method called tells the two apart.
     */
    public final void fireCancelTransaction(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.EXCEPTION);
        for (ProxyListener l : listeners)
            l.cancelTransaction(event);
    }

    public final void fireResolvingRemote(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.RESOLVING);
        for (ProxyListener l : listeners)
            l.resolvingRemote(event);
    }

    public final void fireConnectingToRemote(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.CONNECTING);
        for (ProxyListener l : listeners)
            l.connectingToRemote(event);
    }

    public final void fireConnectedToRemote(ProxyEvent event) {
        event.setStatus(ProxyEventStatus.CONNECTED);
        for (ProxyListener l : listeners)
            l.connectedToRemote(event);
    }
}
