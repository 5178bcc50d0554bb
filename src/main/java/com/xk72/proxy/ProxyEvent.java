/*
 * Holds what is recorded about one transaction through the proxy: the request target, headers and
 * sizes, timings, the client, proxy and server endpoints, and both TLS handshakes. The two init
 * methods tie the event to its Connection and fix the client endpoint, taking it from the client
 * exchange for the first transaction and from the previous event for later ones. Helpers derive
 * the effective port, the file, a Location and a URL from the split target fields. Listeners share
 * state through the synchronized attribute map, the connection attributes and the tags; the other
 * fields are plain getters and setters that start unset.
 */
package com.xk72.proxy;

import com.xk72.common.net.Location;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.ssl.SSLExtension;

import java.net.InetAddress;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.EventObject;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

/**
 * One transaction through the proxy: what the client asked for, where it went, what came back,
 * when each part happened, and the attributes that listeners attach to it. The source is the proxy
 * server that handles it.
 */
public class ProxyEvent extends EventObject {

    /**
     * Every event starts at BEFORE; no method here moves it on, so callers advance it through
     * setStatus.
     */
    private ProxyEventStatus status = ProxyEventStatus.BEFORE;

    private String method;
    private String protocol;
    private String host;
    /**
     * -1 means the target named no port; getPortOrDefault and toURL treat any value of 0 or less
     * as absent.
     */
    private int port = -1;
    /**
     * The protocol's usual port, -1 until set; toURL leaves out an explicit port that equals it.
     */
    private int defaultPort = -1;
    /**
     * Path and query are stored apart, without the '?'; getFile joins them and setFile splits a
     * target into them.
     */
    private String path;
    private String query;
    private String protocolVersion;

    /**
     * Held by reference, so changes made through the returned header objects are seen by
     * everything that holds this event.
     */
    private HttpFields requestHeader;
    private HttpFields responseHeader;
    private int requestHeaderSize;
    private int responseHeaderSize;
    private int requestSize;
    private int responseSize;
    /** The body bytes received last, for listeners that copy the body. */
    private byte[] receivingBuffer;
    private int receivingBufferLength;

    /**
     * Each timestamp stays null until set; endTime can also be filled once through
     * setTransactionEndIfUnset.
     */
    private Date startTime;
    private Date endTime;
    private Date requestBeginTime;
    private Date requestCompleteTime;
    private Date responseBeginTime;
    /**
     * Durations are boxed Longs, so each one stays null until measured, which keeps an unmeasured
     * step apart from one that took 0.
     */
    private Long dnsDuration;
    private Long connectDuration;
    private Long sslDuration;
    private Long clientSslDuration;
    private Exception exception;
    private boolean keptAlive;
    private boolean clientKeptAlive;
    private boolean tunnel;
    private boolean webSocket;
    private boolean mapped;
    private boolean requestBodyDecoded;
    private boolean responseBodyDecoded;

    /**
     * The server side of the transaction; Connection.getRemoteEndpoint builds its address from
     * remoteAddress and remotePort of the current event, and gives null while remoteAddress is
     * null.
     */
    private InetAddress remoteAddress;
    /**
     * Starts at 0, unlike the client and proxy ports, which start at -1.
     */
    private int remotePort;
    private int remoteLocalPort;
    private InetAddress clientAddress;
    /**
     * -1 until an init method copies the client endpoint in.
     */
    private int clientPort = -1;
    private int clientLocalPort = -1;
    private InetAddress proxyAddress;
    private int proxyPort = -1;
    private String externalProxyProtocol;
    /**
     * Set by both init methods and by setConnection.
     */
    private Connection connection;

    /**
     * Values agreed in the handshake; setSslInfo copies these and the proposed values below from
     * another event.
     */
    private String sslProtocol;
    /**
     * Byte arrays are held and returned as given, without copying.
     */
    private byte[] sslSessionID;
    private String cipherSuite;
    private String alpnProtocol;
    private List<Certificate> serverCertificates;
    private List<Certificate> clientCertificates;
    private byte sslAlert;
    private int requestHandshakeSize;
    private int responseHandshakeSize;
    /**
     * The proposed fields hold what was offered in that handshake, beside the agreed values above.
     */
    private String proposedSslProtocol;
    private byte[] proposedSslSessionID;
    private List<String> proposedAlpnProtocols;
    private List<String> proposedCipherSuites;
    private List<SSLExtension> proposedExtensions;
    private List<SSLExtension> clientExtensions;
    private List<SSLExtension> serverExtensions;
    /** What the client proposed and agreed in its own handshake with the proxy. */
    private String clientProposedSslProtocol;
    private byte[] clientProposedSslSessionID;
    private List<String> clientProposedAlpnProtocols;
    private List<String> clientProposedCipherSuites;
    private List<SSLExtension> clientProposedExtensions;
    /**
     * Agreed values of the client's own handshake; setSslInfo leaves these alone.
     */
    private String clientSslProtocol;
    private byte[] clientSslSessionID;
    private String clientCipherSuite;

        /**
         * These three flags only go from false to true here: their setters take no argument, and
         * nothing in the class clears them.
         */
        private boolean bufferRequestBody;
        private boolean bufferResponseBody;
        private boolean wantResponseBodyDecoded;

            /**
             * Any object may be a key; every access goes through a synchronized method of the
             * event, so listeners on different threads share one map.
             */
            private final Map<Object, Object> attributes = new HashMap<>();
        /**
         * Keeps insertion order; unlike attributes, it is used with no locking, and
         * getConnectionAttributes hands out the map itself.
         */
        private final Map<String, String> connectionAttributes = new LinkedHashMap<>();
        /**
         * Kept in the order added, with duplicates included.
         */
        private final List<String> tags = new ArrayList<>();

    /**
     * The source given to EventObject is the server handling the transaction; EventObject throws
     * IllegalArgumentException for a null source.
     */
    public ProxyEvent(final Object source) {
        super(source);
    }

    /**
     * The first transaction on a client connection: where the client connected from and to.
     */
    public void initWithClientConnection(final Connection connection, final ProxyExchange client) {
        // Ties the event to its connection and reads the client's endpoint from the exchange
        // itself.
        this.connection = connection;
        clientAddress = client.getRemoteAddress();
        clientPort = client.getRemotePort();
        clientLocalPort = client.getLocalPort();
    }

    /**
     * A later transaction on the same client connection as the previous one.
     */
    public void initWithTransaction(final Connection connection, final ProxyEvent previous) {
        this.connection = connection;
        // Copies the endpoint instead of reading the exchange again, so previous must already hold
        // it; each event in a chain on one connection carries the first event's values.
        clientAddress = previous.clientAddress;
        clientPort = previous.clientPort;
        clientLocalPort = previous.clientLocalPort;
    }

    /**
     * The port asked for, or the default port of the protocol when none was given.
     */
    public int getPortOrDefault() {
        // Any port of 0 or less counts as absent: port -1 with defaultPort 443 gives 443, port
        // 8443 gives 8443, and with both unset the result is -1.
        return port > 0 ? port : defaultPort;
    }

    /**
     * The path with the query after a question mark.
     */
    public String getFile() {
        // Path /a with query x=1 gives /a?x=1; a null path with query x gives ?x; a null query
        // returns the path alone, which may itself be null.
        return query != null ? (path != null ? path : "") + "?" + query : path;
    }

    /**
     * Sets the path and the query from a request target such as {@code /a/b?c=d}.
     */
    public void setFile(final String file) {
        // Splits at the first '?': /a/b?c=d gives path /a/b and query c=d, /a?b?c gives query b?c,
        // /a? gives an empty query, and null clears both.
        final int q = file == null ? -1 : file.indexOf('?');
        path = q < 0 ? file : file.substring(0, q);
        query = q < 0 ? null : file.substring(q + 1);
    }

    public Location toLocation() {
        // Uses the effective port, so a target without a port gets the protocol's default.
        return new Location(protocol, host, getPortOrDefault(), path, query);
    }

    public URL toURL() {
        // The port is passed only when it is set and differs from the default, otherwise -1: http
        // with port 80 and default 80 passes -1, while port 8080 passes 8080. A null file becomes
        // /.
        return UrlUtil.newUrl(protocol, host, port > 0 && port != defaultPort ? port : -1, getFile() != null ? getFile() : "/");
    }

    public void setBufferRequestBody() {
        bufferRequestBody = true;
    }

    public void setBufferResponseBody() {
        bufferResponseBody = true;
    }

    public void setWantResponseBodyDecoded() {
        wantResponseBodyDecoded = true;
    }

    public void setTransactionEndIfUnset(final Date end) {
        // Keeps the first end time: once endTime is set, here or through setEndTime, later calls
        // change nothing.
        if (endTime == null) {
            endTime = end;
        }
    }

    /**
     * Copies the TLS details of the handshake that another event recorded.
     */
    public void setSslInfo(final ProxyEvent other) {
        // Copies references, so the other event's byte arrays, certificate lists and proposal
        // lists become shared with this one. The extension lists and the client's own handshake
        // fields keep their current values.
        sslProtocol = other.sslProtocol;
        sslSessionID = other.sslSessionID;
        cipherSuite = other.cipherSuite;
        alpnProtocol = other.alpnProtocol;
        serverCertificates = other.serverCertificates;
        clientCertificates = other.clientCertificates;
        sslDuration = other.sslDuration;
        requestHandshakeSize = other.requestHandshakeSize;
        responseHandshakeSize = other.responseHandshakeSize;
        proposedSslProtocol = other.proposedSslProtocol;
        proposedSslSessionID = other.proposedSslSessionID;
        proposedAlpnProtocols = other.proposedAlpnProtocols;
        proposedCipherSuites = other.proposedCipherSuites;
    }

    public synchronized Object getAttribute(final Object key) {
        // Returns null both for a missing key and for a key stored with a null value.
        return attributes.get(key);
    }

    public synchronized void setAttribute(final Object key, final Object value) {
        // Replaces any earlier value under the key.
        attributes.put(key, value);
    }

    public synchronized void removeAttribute(final Object key) {
        // Removing a key that is not there does nothing.
        attributes.remove(key);
    }

    /**
     * Adds a value to the list held under the key, starting the list when there is none.
     */
    @SuppressWarnings("unchecked")
    public synchronized void addToListAttribute(final String key, final String value) {
        ((List<String>) attributes.computeIfAbsent(key, k -> new ArrayList<String>())).add(value);
    }

    /**
     * Returns the stored list itself, so adding to it changes the attribute. With no list under
     * the key it returns the immutable empty list, which throws on add. A key that setAttribute
     * filled with some other kind of value fails the cast.
     */
    @SuppressWarnings("unchecked")
    public synchronized List<String> getListAttribute(final String key) {
        final List<String> list = (List<String>) attributes.get(key);
        return list == null ? Collections.emptyList() : list;
    }

    public void setConnectionAttribute(final String name, final String value) {
        // Setting a name again replaces its value but keeps the name in its first position.
        connectionAttributes.put(name, value);
    }

    public void addTag(final String tag) {
        // Adding the same tag twice keeps both copies.
        tags.add(tag);
    }

    public ProxyEventStatus getStatus() {
        return status;
    }

    public void setStatus(final ProxyEventStatus status) {
        // Any status may be set in any order; no transition is checked here.
        this.status = status;
    }

    public String getMethod() {
        return method;
    }

    public void setMethod(final String method) {
        this.method = method;
    }

    public String getProtocol() {
        return protocol;
    }

    public void setProtocol(final String protocol) {
        this.protocol = protocol;
    }

    public String getHost() {
        return host;
    }

    public void setHost(final String host) {
        this.host = host;
    }

    public int getPort() {
        return port;
    }

    public void setPort(final int port) {
        // Stored as given; 0 or a negative value later reads as no port.
        this.port = port;
    }

    public int getDefaultPort() {
        return defaultPort;
    }

    public void setDefaultPort(final int defaultPort) {
        // Changing this also changes which port toURL leaves out and what getPortOrDefault falls
        // back to.
        this.defaultPort = defaultPort;
    }

    public String getPath() {
        return path;
    }

    public void setPath(final String path) {
        // Sets the path alone and leaves the query as it was, whereas setFile sets both.
        this.path = path;
    }

    public String getQuery() {
        return query;
    }

    public void setQuery(final String query) {
        this.query = query;
    }

    public String getProtocolVersion() {
        return protocolVersion;
    }

    public void setProtocolVersion(final String protocolVersion) {
        this.protocolVersion = protocolVersion;
    }

    public HttpFields getRequestHeader() {
        return requestHeader;
    }

    public void setRequestHeader(final HttpFields requestHeader) {
        this.requestHeader = requestHeader;
    }

    public HttpFields getResponseHeader() {
        return responseHeader;
    }

    public void setResponseHeader(final HttpFields responseHeader) {
        this.responseHeader = responseHeader;
    }

    public int getRequestHeaderSize() {
        return requestHeaderSize;
    }

    public void setRequestHeaderSize(final int requestHeaderSize) {
        this.requestHeaderSize = requestHeaderSize;
    }

    public int getResponseHeaderSize() {
        return responseHeaderSize;
    }

    public void setResponseHeaderSize(final int responseHeaderSize) {
        this.responseHeaderSize = responseHeaderSize;
    }

    public int getRequestSize() {
        return requestSize;
    }

    public void setRequestSize(final int requestSize) {
        this.requestSize = requestSize;
    }

    public int getResponseSize() {
        return responseSize;
    }

    public void setResponseSize(final int responseSize) {
        this.responseSize = responseSize;
    }

    public byte[] getReceivingBuffer() {
        return receivingBuffer;
    }

    /**
     * Stored without copying, so the event sees any later writes into the same array.
     */
    public void setReceivingBuffer(final byte[] receivingBuffer) {
        this.receivingBuffer = receivingBuffer;
    }

    public int getReceivingBufferLength() {
        return receivingBufferLength;
    }

    public void setReceivingBufferLength(final int receivingBufferLength) {
        this.receivingBufferLength = receivingBufferLength;
    }

    public Date getStartTime() {
        return startTime;
    }

    public void setStartTime(final Date startTime) {
        this.startTime = startTime;
    }

    public Date getEndTime() {
        return endTime;
    }

    public void setEndTime(final Date endTime) {
        // Overwrites whatever is there, unlike setTransactionEndIfUnset.
        this.endTime = endTime;
    }

    public Date getRequestBeginTime() {
        return requestBeginTime;
    }

    public void setRequestBeginTime(final Date requestBeginTime) {
        this.requestBeginTime = requestBeginTime;
    }

    public Date getRequestCompleteTime() {
        return requestCompleteTime;
    }

    public void setRequestCompleteTime(final Date requestCompleteTime) {
        this.requestCompleteTime = requestCompleteTime;
    }

    public Date getResponseBeginTime() {
        return responseBeginTime;
    }

    public void setResponseBeginTime(final Date responseBeginTime) {
        this.responseBeginTime = responseBeginTime;
    }

    public Long getDnsDuration() {
        return dnsDuration;
    }

    /**
     * Null marks the step as not measured.
     */
    public void setDnsDuration(final Long dnsDuration) {
        this.dnsDuration = dnsDuration;
    }

    public Long getConnectDuration() {
        return connectDuration;
    }

    public void setConnectDuration(final Long connectDuration) {
        this.connectDuration = connectDuration;
    }

    public Long getSslDuration() {
        return sslDuration;
    }

    public void setSslDuration(final Long sslDuration) {
        this.sslDuration = sslDuration;
    }

    public Long getClientSslDuration() {
        return clientSslDuration;
    }

    public void setClientSslDuration(final Long clientSslDuration) {
        this.clientSslDuration = clientSslDuration;
    }

    public Exception getException() {
        return exception;
    }

    public void setException(final Exception exception) {
        // Null clears a recorded exception.
        this.exception = exception;
    }

    public boolean isKeptAlive() {
        return keptAlive;
    }

    public void setKeptAlive(final boolean keptAlive) {
        this.keptAlive = keptAlive;
    }

    public boolean isClientKeptAlive() {
        return clientKeptAlive;
    }

    public void setClientKeptAlive(final boolean clientKeptAlive) {
        this.clientKeptAlive = clientKeptAlive;
    }

    public boolean isTunnel() {
        return tunnel;
    }

    public void setTunnel(final boolean tunnel) {
        this.tunnel = tunnel;
    }

    public boolean isWebSocket() {
        return webSocket;
    }

    public void setWebSocket(final boolean webSocket) {
        this.webSocket = webSocket;
    }

    public InetAddress getRemoteAddress() {
        return remoteAddress;
    }

    public void setRemoteAddress(final InetAddress remoteAddress) {
        // A null address makes Connection.getRemoteEndpoint report no endpoint.
        this.remoteAddress = remoteAddress;
    }

    public int getRemotePort() {
        return remotePort;
    }

    public void setRemotePort(final int remotePort) {
        this.remotePort = remotePort;
    }

    public int getRemoteLocalPort() {
        return remoteLocalPort;
    }

    public void setRemoteLocalPort(final int remoteLocalPort) {
        this.remoteLocalPort = remoteLocalPort;
    }

    public InetAddress getClientAddress() {
        return clientAddress;
    }

    public void setClientAddress(final InetAddress clientAddress) {
        // Overwrites what an init method copied in.
        this.clientAddress = clientAddress;
    }

    public int getClientPort() {
        return clientPort;
    }

    public void setClientPort(final int clientPort) {
        this.clientPort = clientPort;
    }

    public int getClientLocalPort() {
        return clientLocalPort;
    }

    public void setClientLocalPort(final int clientLocalPort) {
        this.clientLocalPort = clientLocalPort;
    }

    public InetAddress getProxyAddress() {
        return proxyAddress;
    }

    public void setProxyAddress(final InetAddress proxyAddress) {
        this.proxyAddress = proxyAddress;
    }

    public int getProxyPort() {
        return proxyPort;
    }

    public void setProxyPort(final int proxyPort) {
        this.proxyPort = proxyPort;
    }

    public String getExternalProxyProtocol() {
        return externalProxyProtocol;
    }

    public void setExternalProxyProtocol(final String externalProxyProtocol) {
        this.externalProxyProtocol = externalProxyProtocol;
    }

    public Connection getConnection() {
        return connection;
    }

    public void setConnection(final Connection connection) {
        // Replaces the link the init methods set; the client endpoint fields keep their values.
        this.connection = connection;
    }

    public String getSslProtocol() {
        return sslProtocol;
    }

    public void setSslProtocol(final String sslProtocol) {
        this.sslProtocol = sslProtocol;
    }

    public byte[] getSslSessionID() {
        return sslSessionID;
    }

    public void setSslSessionID(final byte[] sslSessionID) {
        // Kept by reference; setSslInfo passes the same array on to other events.
        this.sslSessionID = sslSessionID;
    }

    public String getCipherSuite() {
        return cipherSuite;
    }

    public void setCipherSuite(final String cipherSuite) {
        this.cipherSuite = cipherSuite;
    }

    public String getAlpnProtocol() {
        return alpnProtocol;
    }

    public void setAlpnProtocol(final String alpnProtocol) {
        this.alpnProtocol = alpnProtocol;
    }

    public List<Certificate> getServerCertificates() {
        return serverCertificates;
    }

    public void setServerCertificates(final List<Certificate> serverCertificates) {
        // The list is kept as given and is shared by any event that copies it through setSslInfo.
        this.serverCertificates = serverCertificates;
    }

    public List<Certificate> getClientCertificates() {
        return clientCertificates;
    }

    public void setClientCertificates(final List<Certificate> clientCertificates) {
        this.clientCertificates = clientCertificates;
    }

    public byte getSslAlert() {
        return sslAlert;
    }

    public void setSslAlert(final byte sslAlert) {
        this.sslAlert = sslAlert;
    }

    public int getRequestHandshakeSize() {
        return requestHandshakeSize;
    }

    public void setRequestHandshakeSize(final int requestHandshakeSize) {
        this.requestHandshakeSize = requestHandshakeSize;
    }

    public int getResponseHandshakeSize() {
        return responseHandshakeSize;
    }

    public void setResponseHandshakeSize(final int responseHandshakeSize) {
        this.responseHandshakeSize = responseHandshakeSize;
    }

    public String getProposedSslProtocol() {
        return proposedSslProtocol;
    }

    public void setProposedSslProtocol(final String proposedSslProtocol) {
        this.proposedSslProtocol = proposedSslProtocol;
    }

    public byte[] getProposedSslSessionID() {
        return proposedSslSessionID;
    }

    public void setProposedSslSessionID(final byte[] proposedSslSessionID) {
        this.proposedSslSessionID = proposedSslSessionID;
    }

    public List<String> getProposedAlpnProtocols() {
        return proposedAlpnProtocols;
    }

    public void setProposedAlpnProtocols(final List<String> proposedAlpnProtocols) {
        // Kept by reference, like the other proposal lists.
        this.proposedAlpnProtocols = proposedAlpnProtocols;
    }

    public List<String> getProposedCipherSuites() {
        return proposedCipherSuites;
    }

    public void setProposedCipherSuites(final List<String> proposedCipherSuites) {
        this.proposedCipherSuites = proposedCipherSuites;
    }

    public String getClientProposedSslProtocol() {
        return clientProposedSslProtocol;
    }

    public void setClientProposedSslProtocol(final String clientProposedSslProtocol) {
        this.clientProposedSslProtocol = clientProposedSslProtocol;
    }

    public byte[] getClientProposedSslSessionID() {
        return clientProposedSslSessionID;
    }

    public void setClientProposedSslSessionID(final byte[] clientProposedSslSessionID) {
        this.clientProposedSslSessionID = clientProposedSslSessionID;
    }

    public List<String> getClientProposedAlpnProtocols() {
        return clientProposedAlpnProtocols;
    }

    public void setClientProposedAlpnProtocols(final List<String> clientProposedAlpnProtocols) {
        this.clientProposedAlpnProtocols = clientProposedAlpnProtocols;
    }

    public List<String> getClientProposedCipherSuites() {
        return clientProposedCipherSuites;
    }

    public void setClientProposedCipherSuites(final List<String> clientProposedCipherSuites) {
        this.clientProposedCipherSuites = clientProposedCipherSuites;
    }

    public String getClientSslProtocol() {
        return clientSslProtocol;
    }

    public void setClientSslProtocol(final String clientSslProtocol) {
        // setSslInfo does not touch this field.
        this.clientSslProtocol = clientSslProtocol;
    }

    public byte[] getClientSslSessionID() {
        return clientSslSessionID;
    }

    public void setClientSslSessionID(final byte[] clientSslSessionID) {
        this.clientSslSessionID = clientSslSessionID;
    }

    public String getClientCipherSuite() {
        return clientCipherSuite;
    }

    public void setClientCipherSuite(final String clientCipherSuite) {
        this.clientCipherSuite = clientCipherSuite;
    }

    public boolean isBufferRequestBody() {
        return bufferRequestBody;
    }

    public boolean isBufferResponseBody() {
        return bufferResponseBody;
    }

    public boolean isWantResponseBodyDecoded() {
        return wantResponseBodyDecoded;
    }

    public Map<String, String> getConnectionAttributes() {
        // Returns the live map, so callers can change it directly, outside any lock.
        return connectionAttributes;
    }

    public List<String> getTags() {
        // Returns the live list, not a copy.
        return tags;
    }

    public List<SSLExtension> getProposedExtensions() {
        return proposedExtensions;
    }

    public void setProposedExtensions(final List<SSLExtension> proposedExtensions) {
        // setSslInfo does not copy this list, unlike the proposal lists.
        this.proposedExtensions = proposedExtensions;
    }

    public List<SSLExtension> getClientExtensions() {
        return clientExtensions;
    }

    public void setClientExtensions(final List<SSLExtension> clientExtensions) {
        this.clientExtensions = clientExtensions;
    }

    public List<SSLExtension> getServerExtensions() {
        return serverExtensions;
    }

    public void setServerExtensions(final List<SSLExtension> serverExtensions) {
        this.serverExtensions = serverExtensions;
    }

    public List<SSLExtension> getClientProposedExtensions() {
        return clientProposedExtensions;
    }

    public boolean isMapped() {
        return mapped;
    }

    public void setMapped(final boolean mapped) {
        this.mapped = mapped;
    }

    public boolean isRequestBodyDecoded() {
        return requestBodyDecoded;
    }

    public void setRequestBodyDecoded(final boolean requestBodyDecoded) {
        this.requestBodyDecoded = requestBodyDecoded;
    }

    public boolean isResponseBodyDecoded() {
        return responseBodyDecoded;
    }

    /**
     * Independent of wantResponseBodyDecoded; neither setter changes the other flag.
     */
    public void setResponseBodyDecoded(final boolean responseBodyDecoded) {
        this.responseBodyDecoded = responseBodyDecoded;
    }

}
