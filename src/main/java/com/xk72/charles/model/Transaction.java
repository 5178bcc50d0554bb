/*
 * Holds what was recorded about one request and its response: the request line, times, sizes,
 * headers, bodies, endpoints, TLS details, the transactions that name it as their referrer, and
 * WebSocket messages. Most members are plain accessors. The derived ones combine fields: getFile
 * joins path and query, the totals add header and body sizes, and the decoded-body methods undo
 * Content-Encoding through BodyDecoder unless a flag says the proxy already did. Default
 * serialization skips the body holders, so writeObject and readObject carry the bodies as byte
 * arrays. Referees and WebSocket messages are guarded by the object's lock, and their getters hand
 * out copies.
 */
package com.xk72.charles.model;

import com.xk72.charles.CharlesContext;
import com.xk72.common.net.Location;
import com.xk72.proxy.Connection;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.lib.BodyDecoder;
import com.xk72.proxy.lib.BodyUtils;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.io.ByteArrayInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.net.InetAddress;
import java.net.URL;
import java.security.cert.Certificate;
import java.util.ArrayList;
import java.util.Collection;
import java.util.Date;
import java.util.List;
import java.util.Map;

/**
 * One request and its response, as recorded from the proxy or read from a file: a leaf of the
 * session tree under its host and path.
 */
public class Transaction extends ModelNode implements HasStartTime, Cloneable {
	/**
	 * A fixed value, so streams written earlier still read back as long as the class stays
	 * compatible.
	 */
	private static final long serialVersionUID = 5362196464786153641L;

	private String method;
	private String protocol;
	private String protocolVersion;
	private String host;
	/**
	 * -1 when the request named no port. setURL fills actualPort from UrlUtil.getPort when the URL
	 * names none, and toLocation uses actualPort.
	 */
	private int port = -1;
	private int actualPort = -1;
	private String path;
	private String query;

	/**
	 * Wrapper types, so null can stand for "not set" apart from false.
	 */
	private Boolean tunnel;
	private Boolean webSocket;
	private Boolean keptAlive;
	private boolean clientKeptAlive;

	private ProxyEventStatus status;
	private Exception exception;
	private String notes;
	private Collection<String> tags;

	private Date startTime;
	private Date endTime;
	private Date requestBeginTime;
	private Date requestCompleteTime;
	private Date responseBeginTime;
	private Long dnsDuration;
	private Long connectDuration;
	private Long sslDuration;

	/**
	 * Body sizes. getTotalRequestSize and getTotalResponseSize add the header sizes to these, and
	 * getHandshakeSize adds the two handshake sizes.
	 */
	private long requestSize;
	private long responseSize;
	private int requestHeaderSize;
	private int responseHeaderSize;
	private int requestHandshakeSize;
	private int responseHandshakeSize;

	private Fields requestHeader;
	private Fields responseHeader;
	/** Written by writeObject as bytes, as the bodies may sit in temporary files. */
	transient TransactionBody requestBody;
	transient TransactionBody responseBody;
	/**
	 * True when the stored body has already had its Content-Encoding undone, so the decoded
	 * getters return it unchanged.
	 */
	private boolean requestBodyDecoded;
	private boolean responseBodyDecoded;
	Flow requestFlow = new Flow();
	Flow responseFlow = new Flow();
	transient long lastUpdateTime;

	private InetAddress remoteAddress;
	private InetAddress clientAddress;
	private int clientPort = -1;
	private int clientLocalPort;
	private int remoteLocalPort;
	private Map<String, String> connectionAttributes;
	/**
	 * Transient, so a transaction read back from a stream has no connection and cannot be
	 * interrupted.
	 */
	private transient Connection interruptableChannel;

	private String sslProtocol;
	private String clientSslProtocol;
	private String proposedSslProtocol;
	private String clientProposedSslProtocol;
	private String cipherSuite;
	private String clientCipherSuite;
	private List<String> proposedCipherSuites;
	private List<String> clientProposedCipherSuites;
	private String alpnProtocol;
	private List<String> proposedAlpnProtocols;
	private List<String> clientProposedAlpnProtocols;
	private byte[] sslSessionID;
	private byte[] clientSslSessionID;
	private byte[] proposedSslSessionID;
	private byte[] clientProposedSslSessionID;
	private byte sslAlert;
	private List<Certificate> serverCertificates;
	private List<Certificate> clientCertificates;
	/**
	 * These four lists are transient and are lost when the transaction is written and read back,
	 * unlike the certificate lists.
	 */
	private transient List<SSLExtension> serverExtensions;
	private transient List<SSLExtension> clientExtensions;
	private transient List<SSLExtension> proposedExtensions;
	private transient List<SSLExtension> clientProposedExtensions;

	/**
	 * Guarded by this object's lock in every method that touches it.
	 */
	private List<Transaction> referees = new ArrayList<>();
	private List<WebSocketMessage> webSocketMessages;
	private Boolean webSocketMessagesDropped;

	public Transaction() {
	}

	/**
	 * A transaction on a live connection, which the user may terminate until clearChannel.
	 */
	public Transaction(Connection connection) {
		this.interruptableChannel = connection;
	}

	/**
	 * Accepts a status by its name in any case, with spaces or hyphens for the underscores.
	 *
	 * @throws IllegalArgumentException for any other text
	 */
	public static ProxyEventStatus parseStatus(String status) {
		// Text such as " Foo-bar " is looked up as FOO_BAR.
		return ProxyEventStatus.valueOf(status.trim().toUpperCase().replace(' ', '_').replace('-', '_'));
	}

	/**
	 * A copy with its own headers, referees and messages, in no parent; the bodies are shared, as
	 * setting a body replaces it rather than changing it.
	 */
	@Override
	public synchronized Object clone() {
		try {
			// super.clone copies every field shallowly, so the following steps replace what the
			// copy must not share.
			final Transaction copy = (Transaction) super.clone();
			// The copy starts outside the tree, so it is not taken for a child of the original's
			// parent.
			copy.parent = null;
			copy.deepClone();
			copy.requestHeader = requestHeader != null ? requestHeader.clone() : null;
			copy.responseHeader = responseHeader != null ? responseHeader.clone() : null;
			// A fresh list, so adding a referee to one transaction leaves the other's list alone.
			// The referee objects themselves are shared.
			copy.referees = new ArrayList<>(referees);
			copy.webSocketMessages = webSocketMessages != null ? new ArrayList<>(webSocketMessages) : null;
			return copy;
		} catch (CloneNotSupportedException e) {
			throw new IllegalStateException(e);
		}
	}

	private void writeObject(ObjectOutputStream out) throws IOException {
		// readObject reads the two bodies back in this same order, after the default fields.
		out.defaultWriteObject();
		// A transaction with no body writes null here and reads back null.
		out.writeObject(getRequestBody());
		out.writeObject(getResponseBody());
	}

	private void readObject(ObjectInputStream in) throws IOException, ClassNotFoundException {
		in.defaultReadObject();
		// The cast accepts the null written for a missing body. setRequestBody rebuilds the
		// TransactionBody holder.
		setRequestBody((byte[]) in.readObject());
		setResponseBody((byte[]) in.readObject());
	}

	@Override
	public void accept(ModelVisitor visitor) {
		visitor.visitTransaction(this);
	}

	/**
	 * The name shown under the path node: the last part of the path with the query.
	 */
	@Override
	public String toString() {
		// Path "/api/users" with query "id=3" gives "users?id=3". Path "/api/" gives "/?id=3".
		final String name = getFileName();
		return (name.isEmpty() ? "/" : name) + (query != null ? "?" + query : "");
	}

	@Override
	public Location toLocation() {
		// Uses actualPort rather than the port as asked, so a URL that named no port still has
		// one.
		return new Location(protocol, host, actualPort, path, query);
	}

	public URL toURL() {
		// Passes port -1 when none was named, and "/" when there is neither path nor query.
		return UrlUtil.newUrl(protocol, host, port, getFile() != null ? getFile() : "/");
	}

	public String toUrlString() {
		return protocol + "://" + host + (port != -1 ? ":" + port : "") + (getFile() != null ? getFile() : "");
	}

	public void setURL(URL url) {
		setProtocol(url.getProtocol());
		setHost(url.getHost());
		setPort(url.getPort());
		setActualPort(url.getPort() != -1 ? url.getPort() : UrlUtil.getPort(url));
		setPath(url.getPath().isEmpty() ? "/" : url.getPath());
		setQuery(url.getQuery());
	}

	public boolean isHttp() {
		return "http".equals(protocol) || "https".equals(protocol);
	}

	// -- leaf totals

	@Override
	public Date getEarliestStartTime() {
		return startTime;
	}

	@Override
	public Date getLatestTime() {
		// A transaction that has not finished reaches only as far as its start.
		return endTime != null ? endTime : startTime;
	}

	@Override
	public long getTotalRequestSize() {
		return requestHeaderSize + requestSize;
	}

	@Override
	public long getTotalResponseSize() {
		return responseHeaderSize + responseSize;
	}

	@Override
	public long getTotalSize() {
		return getTotalRequestSize() + getTotalResponseSize();
	}

	@Override
	public long getHandshakeSize() {
		return requestHandshakeSize + responseHandshakeSize;
	}

	@Override
	public long getDuration() {
		// 0 until both times are known.
		return startTime != null && endTime != null ? endTime.getTime() - startTime.getTime() : 0;
	}

	// -- request line

	public String getMethod() {
		return method;
	}

	public void setMethod(String method) {
		this.method = method;
	}

	public String getProtocol() {
		return protocol;
	}

	public void setProtocol(String protocol) {
		this.protocol = protocol;
	}

	public String getProtocolVersion() {
		return protocolVersion;
	}

	public void setProtocolVersion(String protocolVersion) {
		this.protocolVersion = protocolVersion;
	}

	/**
	 * The version on the status line of the response, or null without one.
	 */
	public String getResponseProtocolVersion() {
		if (responseHeader instanceof HttpFields) {
			final String line = ((HttpFields) responseHeader).getFirstLine();
			// Only a line starting with "HTTP/" counts. "HTTP/1.1 200 OK" gives "HTTP/1.1", and a
			// line with no space is returned whole.
			if (line != null && line.startsWith("HTTP/")) {
				final int space = line.indexOf(' ');
				return space < 0 ? line : line.substring(0, space);
			}
		}
		return null;
	}

	public String getHost() {
		return host;
	}

	public void setHost(String host) {
		this.host = host;
	}

	/**
	 * The port as asked for, or -1 when the request named none.
	 */
	public int getPort() {
		return port;
	}

	public void setPort(int port) {
		this.port = port;
	}

	public void setPort(Integer port) {
		// null becomes -1, the "no port named" value.
		setPort(port != null ? port : -1);
	}

	public int getActualPort() {
		return actualPort;
	}

	public void setActualPort(int actualPort) {
		this.actualPort = actualPort;
	}

	public String getPath() {
		return path;
	}

	public void setPath(String path) {
		this.path = path;
	}

	public String getQuery() {
		return query;
	}

	public void setQuery(String query) {
		this.query = query;
	}

	/**
	 * The path with the query after a question mark.
	 */
	public String getFile() {
		// Path "/a" with query "x=1" gives "/a?x=1". A null path with a query gives "?x=1".
		// Without a query, the path is returned as is, null included.
		return query != null ? (path != null ? path : "") + "?" + query : path;
	}

	public void setFile(String file) {
		// Splits at the first '?': "/a?x=1?y" gives path "/a" and query "x=1?y", and "/a?" gives
		// an empty query, not null. A null file clears both.
		final int q = file == null ? -1 : file.indexOf('?');
		path = q < 0 ? file : file.substring(0, q);
		query = q < 0 ? null : file.substring(q + 1);
	}

	/**
	 * The last part of the path, empty when the path ends with a slash.
	 */
	public String getFileName() {
		// "/a/b.html" gives "b.html". A path with no slash is returned whole, since lastIndexOf
		// gives -1 and the substring then starts at 0.
		return path != null ? path.substring(path.lastIndexOf('/') + 1) : "";
	}

	// -- flags

	public Boolean getTunnel() {
		return tunnel;
	}

	public void setTunnel(Boolean tunnel) {
		this.tunnel = tunnel;
	}

	public Boolean getWebSocket() {
		return webSocket;
	}

	public void setWebSocket(Boolean webSocket) {
		this.webSocket = webSocket;
	}

	public Boolean getKeptAlive() {
		return keptAlive;
	}

	public void setKeptAlive(Boolean keptAlive) {
		this.keptAlive = keptAlive;
	}

	public void setClientKeptAlive(boolean clientKeptAlive) {
		this.clientKeptAlive = clientKeptAlive;
	}

	// -- status, errors and notes

	public ProxyEventStatus getStatus() {
		return status;
	}

	public void setStatus(ProxyEventStatus status) {
		this.status = status;
	}

	/**
	 * The status code of the response, or 0 when there is none.
	 */
	public int getResponseStatus() {
		// Math.max turns any negative value from getResponseStatus into 0.
		return responseHeader instanceof HttpFields ? Math.max(((HttpFields) responseHeader).getResponseStatus(), 0) : 0;
	}

	public Exception getException() {
		return exception;
	}

	public void setException(Exception exception) {
		this.exception = exception;
	}

	public String getNotes() {
		return notes;
	}

	public void setNotes(String notes) {
		this.notes = notes;
	}

	/**
	 * Adds a line to the notes.
	 */
	public void appendNotes(String note) {
		// The first note is stored as is; later notes are joined with a newline, so "a" then "b"
		// gives "a\nb".
		notes = notes == null ? note : notes + "\n" + note;
	}

	public Collection<String> getTags() {
		return tags;
	}

	public void setTags(Collection<String> tags) {
		this.tags = tags;
	}

	// -- times

	@Override
	public Date getStartTime() {
		return startTime;
	}

	public void setStartTime(Date startTime) {
		this.startTime = startTime;
	}

	public Date getEndTime() {
		return endTime;
	}

	public void setEndTime(Date endTime) {
		this.endTime = endTime;
	}

	public Date getRequestBeginTime() {
		return requestBeginTime;
	}

	public void setRequestBeginTime(Date requestBeginTime) {
		this.requestBeginTime = requestBeginTime;
	}

	public Date getRequestCompleteTime() {
		return requestCompleteTime;
	}

	public void setRequestCompleteTime(Date requestCompleteTime) {
		this.requestCompleteTime = requestCompleteTime;
	}

	public Date getResponseBeginTime() {
		return responseBeginTime;
	}

	public void setResponseBeginTime(Date responseBeginTime) {
		this.responseBeginTime = responseBeginTime;
	}

	public Long getDnsDuration() {
		return dnsDuration;
	}

	public void setDnsDuration(Long dnsDuration) {
		this.dnsDuration = dnsDuration;
	}

	public Long getConnectDuration() {
		return connectDuration;
	}

	public void setConnectDuration(Long connectDuration) {
		this.connectDuration = connectDuration;
	}

	public Long getSslDuration() {
		return sslDuration;
	}

	public void setSslDuration(Long sslDuration) {
		this.sslDuration = sslDuration;
	}

	// -- sizes

	public long getRequestSize() {
		return requestSize;
	}

	public void setRequestSize(long requestSize) {
		this.requestSize = requestSize;
	}

	public long getResponseSize() {
		return responseSize;
	}

	public void setResponseSize(long responseSize) {
		this.responseSize = responseSize;
	}

	public int getRequestHeaderSize() {
		return requestHeaderSize;
	}

	public void setRequestHeaderSize(int requestHeaderSize) {
		this.requestHeaderSize = requestHeaderSize;
	}

	public int getResponseHeaderSize() {
		return responseHeaderSize;
	}

	public void setResponseHeaderSize(int responseHeaderSize) {
		this.responseHeaderSize = responseHeaderSize;
	}

	public int getRequestHandshakeSize() {
		return requestHandshakeSize;
	}

	public void setRequestHandshakeSize(int requestHandshakeSize) {
		this.requestHandshakeSize = requestHandshakeSize;
	}

	public int getResponseHandshakeSize() {
		return responseHandshakeSize;
	}

	public void setResponseHandshakeSize(int responseHandshakeSize) {
		this.responseHandshakeSize = responseHandshakeSize;
	}

	/**
	 * The size of the body once its content coding is undone; the size as sent when it can't be.
	 */
	public long getDecodedRequestSize() {
		return decodedSize(this::getDecodedRequestBody, requestSize);
	}

	public long getDecodedResponseSize() {
		return decodedSize(this::getDecodedResponseBody, responseSize);
	}

	/**
	 * Lets the size and text helpers take getters that throw IOException.
	 */
	private interface BodySource {
		byte[] get() throws IOException;
	}

	/**
	 * Returns the decoded body's length. When there is no body or decoding throws IOException, it
	 * returns the given size instead. The whole body is decoded just to count it.
	 */
	private static long decodedSize(BodySource body, long size) {
		try {
			final byte[] bytes = body.get();
			return bytes != null ? bytes.length : size;
		} catch (IOException e) {
			return size;
		}
	}

	// -- headers

	public Fields getRequestHeader() {
		return requestHeader;
	}

	public void setRequestHeader(Fields requestHeader) {
		this.requestHeader = requestHeader;
	}

	public Fields getResponseHeader() {
		return responseHeader;
	}

	public void setResponseHeader(Fields responseHeader) {
		this.responseHeader = responseHeader;
	}

	// -- bodies

	public byte[] getRequestBody() {
		// null when no body was set. Otherwise the holder supplies the bytes on each call.
		return requestBody != null ? requestBody.getBytes() : null;
	}

	public void setRequestBody(byte[] body) {
		// null clears the body; any other array is wrapped in a new holder.
		requestBody = body != null ? new TransactionBody(body) : null;
	}

	public byte[] getResponseBody() {
		return responseBody != null ? responseBody.getBytes() : null;
	}

	public void setResponseBody(byte[] body) {
		responseBody = body != null ? new TransactionBody(body) : null;
	}

	public boolean hasRequestBody() {
		return requestBody != null && requestBody.hasData();
	}

	public boolean hasResponseBody() {
		return responseBody != null && responseBody.hasData();
	}

	public InputStream getRequestBodyStream() {
		return requestBody != null ? requestBody.getInputStream() : null;
	}

	public InputStream getResponseBodyStream() {
		return responseBody != null ? responseBody.getInputStream() : null;
	}

	public boolean isRequestBodyDecoded() {
		return requestBodyDecoded;
	}

	public void setRequestBodyDecoded(boolean requestBodyDecoded) {
		this.requestBodyDecoded = requestBodyDecoded;
	}

	public boolean isResponseBodyDecoded() {
		return responseBodyDecoded;
	}

	public void setResponseBodyDecoded(boolean responseBodyDecoded) {
		this.responseBodyDecoded = responseBodyDecoded;
	}

	/**
	 * The Content-Encoding of the request, or null when it has none.
	 */
	public String getRequestContentEncoding() {
		return requestHeader != null ? requestHeader.getField("Content-Encoding") : null;
	}

	public String getResponseContentEncoding() {
		return responseHeader != null ? responseHeader.getField("Content-Encoding") : null;
	}

	/**
	 * Whether the body is held with a content coding that the proxy did not undo.
	 */
	public boolean isRequestBodyEncoded() {
		// For a request with Content-Encoding: gzip whose body was already decoded,
		// requestBodyDecoded is true. This method then returns false and getDecodedRequestBody
		// returns the body unchanged.
		return getRequestContentEncoding() != null && !requestBodyDecoded;
	}

	public boolean isResponseBodyEncoded() {
		return getResponseContentEncoding() != null && !responseBodyDecoded;
	}

	/**
	 * The body without its content coding.
	 *
	 * @throws IOException when the coding is unknown or the body is not in it
	 */
	public byte[] getDecodedRequestBody() throws IOException {
		final byte[] body = getRequestBody();
		// BodyDecoder.decode runs only when there is a body and a coding still applied. Otherwise
		// the stored bytes come back unchanged, null included.
		return body != null && isRequestBodyEncoded() ? BodyDecoder.decode(body, getRequestContentEncoding()) : body;
	}

	public byte[] getDecodedResponseBody() throws IOException {
		final byte[] body = getResponseBody();
		return body != null && isResponseBodyEncoded() ? BodyDecoder.decode(body, getResponseContentEncoding()) : body;
	}

	public InputStream getDecodedRequestBodyStream() throws IOException {
		final byte[] body = getDecodedRequestBody();
		// A missing body gives null, not an empty stream.
		return body != null ? new ByteArrayInputStream(body) : null;
	}

	public InputStream getDecodedResponseBodyStream() throws IOException {
		final byte[] body = getDecodedResponseBody();
		return body != null ? new ByteArrayInputStream(body) : null;
	}

	/**
	 * The decoded body as text in its charset, or null without a body or when it can't be decoded.
	 */
	public String getDecodedRequestBodyAsString() {
		return bodyString(requestHeader, this::getDecodedRequestBody);
	}

	public String getDecodedResponseBodyAsString() {
		return bodyString(responseHeader, this::getDecodedResponseBody);
	}

	private static String bodyString(Fields fields, BodySource body) {
		try {
			final byte[] bytes = body.get();
			// IOException is swallowed, so a body in a coding that can't be undone yields null,
			// the same as no body.
			return bytes != null ? BodyDecoder.bodyString(fields, bytes) : null;
		} catch (IOException e) {
			return null;
		}
	}

	public Flow getRequestFlow() {
		return requestFlow;
	}

	public Flow getResponseFlow() {
		return responseFlow;
	}

	// -- network

	public InetAddress getRemoteAddress() {
		return remoteAddress;
	}

	public void setRemoteAddress(InetAddress remoteAddress) {
		this.remoteAddress = remoteAddress;
	}

	public InetAddress getClientAddress() {
		return clientAddress;
	}

	public void setClientAddress(InetAddress clientAddress) {
		this.clientAddress = clientAddress;
	}

	public int getClientPort() {
		return clientPort;
	}

	public void setClientPort(int clientPort) {
		this.clientPort = clientPort;
	}

	public void setClientPort(Integer clientPort) {
		setClientPort(clientPort != null ? clientPort : -1);
	}

	public void setClientLocalPort(int clientLocalPort) {
		this.clientLocalPort = clientLocalPort;
	}

	public void setRemoteLocalPort(int remoteLocalPort) {
		this.remoteLocalPort = remoteLocalPort;
	}

	public void setConnectionAttributes(Map<String, String> connectionAttributes) {
		this.connectionAttributes = connectionAttributes;
	}

	/**
	 * The connection the transaction is still running on, or null once it has ended.
	 */
	public Connection getInterruptableChannel() {
		return interruptableChannel;
	}

	public void clearChannel() {
		// After this call, getInterruptableChannel gives null and the transaction can no longer be
		// interrupted through it.
		interruptableChannel = null;
	}

	// -- TLS

	public String getSslProtocol() {
		return sslProtocol;
	}

	public void setSslProtocol(String sslProtocol) {
		this.sslProtocol = sslProtocol;
	}

	public void setClientSslProtocol(String clientSslProtocol) {
		this.clientSslProtocol = clientSslProtocol;
	}

	public void setProposedSslProtocol(String proposedSslProtocol) {
		this.proposedSslProtocol = proposedSslProtocol;
	}

	public void setClientProposedSslProtocol(String clientProposedSslProtocol) {
		this.clientProposedSslProtocol = clientProposedSslProtocol;
	}

	public String getCipherSuite() {
		return cipherSuite;
	}

	public void setCipherSuite(String cipherSuite) {
		this.cipherSuite = cipherSuite;
	}

	public void setClientCipherSuite(String clientCipherSuite) {
		this.clientCipherSuite = clientCipherSuite;
	}

	public void setProposedCipherSuites(List<String> proposedCipherSuites) {
		this.proposedCipherSuites = proposedCipherSuites;
	}

	public void setClientProposedCipherSuites(List<String> clientProposedCipherSuites) {
		this.clientProposedCipherSuites = clientProposedCipherSuites;
	}

	public String getAlpnProtocol() {
		return alpnProtocol;
	}

	public void setAlpnProtocol(String alpnProtocol) {
		this.alpnProtocol = alpnProtocol;
	}

	public void setProposedAlpnProtocols(List<String> proposedAlpnProtocols) {
		this.proposedAlpnProtocols = proposedAlpnProtocols;
	}

	public void setClientProposedAlpnProtocols(List<String> clientProposedAlpnProtocols) {
		this.clientProposedAlpnProtocols = clientProposedAlpnProtocols;
	}

	public void setSslSessionID(byte[] sslSessionID) {
		this.sslSessionID = sslSessionID;
	}

	public void setClientSslSessionID(byte[] clientSslSessionID) {
		this.clientSslSessionID = clientSslSessionID;
	}

	public void setProposedSslSessionID(byte[] proposedSslSessionID) {
		this.proposedSslSessionID = proposedSslSessionID;
	}

	public void setClientProposedSslSessionID(byte[] clientProposedSslSessionID) {
		this.clientProposedSslSessionID = clientProposedSslSessionID;
	}

	public void setSslAlert(byte sslAlert) {
		this.sslAlert = sslAlert;
	}

	public void setServerCertificates(List<Certificate> serverCertificates) {
		this.serverCertificates = serverCertificates;
	}

	public void setClientCertificates(List<Certificate> clientCertificates) {
		this.clientCertificates = clientCertificates;
	}

	public void setServerExtensions(List<SSLExtension> serverExtensions) {
		this.serverExtensions = serverExtensions;
	}

	public void setClientExtensions(List<SSLExtension> clientExtensions) {
		this.clientExtensions = clientExtensions;
	}

	public void setProposedExtensions(List<SSLExtension> proposedExtensions) {
		this.proposedExtensions = proposedExtensions;
	}

	public void setClientProposedExtensions(List<SSLExtension> clientProposedExtensions) {
		this.clientProposedExtensions = clientProposedExtensions;
	}

	// -- transactions that name this one as their Referer

	public synchronized void addReferee(Transaction referee) {
		// A referee already in the list, by equals, is not added a second time.
		if (!referees.contains(referee)) {
			referees.add(referee);
		}
	}

	public synchronized void removeReferee(Transaction referee) {
		referees.remove(referee);
	}

	public synchronized List<Transaction> getReferees() {
		// A copy, so callers can iterate while other threads add or remove referees.
		return new ArrayList<>(referees);
	}

	// -- WebSocket messages

	public void addClientWebSocketMessage(WebSocketMessage message) {
		// Both directions go into one shared list, kept in the order the messages are added.
		addWebSocketMessage(message);
	}

	public void addServerWebSocketMessage(WebSocketMessage message) {
		addWebSocketMessage(message);
	}

	/**
	 * Keeps the newest messages within the recording limit, noting that older ones were dropped.
	 */
	private synchronized void addWebSocketMessage(WebSocketMessage message) {
		if (webSocketMessages == null) {
			webSocketMessages = new ArrayList<>();
		}
		webSocketMessages.add(message);
		// A negative limit keeps every message. That includes the -1 used when there is no
		// context.
		final int max = CharlesContext.getInstance() != null ? CharlesContext.getInstance().getConfiguration().getRecordingConfiguration().getMaxWebSocketMessages() : -1;
		if (max >= 0 && webSocketMessages.size() > max) {
			// With a limit of 3 and 5 messages, the first 2 are removed so the newest 3 stay. A
			// limit of 0 removes even the new message but still marks the drop.
			webSocketMessages.subList(0, webSocketMessages.size() - max).clear();
			webSocketMessagesDropped = Boolean.TRUE;
		}
		// Listeners are told after every add, even when trimming removed the message just added.
		fireModelListenerModelChanged(new ModelEvent(this));
	}

	public synchronized List<WebSocketMessage> getWebSocketMessages() {
		// Always a fresh list, empty when no messages were recorded, so callers never get null.
		return webSocketMessages != null ? new ArrayList<>(webSocketMessages) : new ArrayList<>();
	}

	/**
	 * Adds the messages to the list given, so a viewer can reuse one list.
	 */
	public synchronized void collectWebSocketMessages(List<WebSocketMessage> messages) {
		if (webSocketMessages != null) {
			messages.addAll(webSocketMessages);
		}
	}

	public Boolean getWebSocketMessagesDropped() {
		// null until a message is dropped, then TRUE. Nothing in this class sets it back.
		return webSocketMessagesDropped;
	}
}
