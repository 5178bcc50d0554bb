/*
 * Serves one client connection of an HTTP proxy. It reads requests in a loop and forwards plain
 * requests through an HttpExchange; for CONNECT it opens a tunnel whose traffic is parsed again as
 * HTTP/1 requests, handed to an HTTP/2 handler, or copied byte for byte. Each stage reports
 * progress to the shared SocketProxyServer through notify calls on a ProxyEvent, and each further
 * request on the same connection gets a new event initialised from the previous one.
 * Per-connection state lives in a ConnectionContext whose handler and event fields are replaced as
 * the connection changes or as requests follow each other. Failures go through a family of report
 * helpers that all end in one core method.
 */
package com.xk72.proxy.http;

import com.xk72.proxy.websocket.extension.Extension;
import com.xk72.proxy.Connection;
import com.xk72.proxy.Connection.Route;
import com.xk72.proxy.Connection.Type;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyAbortException;
import com.xk72.proxy.ProxyDenyException;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyExchange;
import com.xk72.proxy.RemoteConnection;
import com.xk72.proxy.http.ConnectRemoteConnection.ExternalProxyNegotiationException;
import com.xk72.proxy.http.HttpUtils.UnsupportedProtocolException;
import com.xk72.proxy.http2.Http2ProxyHandler;
import com.xk72.proxy.http2.Http2RemoteConnection;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;
import com.xk72.proxy.io.StreamCopier;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.server.ProxyServerAware;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.ssl.SslConnection;
import com.xk72.proxy.ssl.SslProxyExchange;
import com.xk72.proxy.ssl.ServerSslInputStream;
import com.xk72.proxy.ssl.ClientSslInputStream;
import com.xk72.proxy.websocket.ExtensionParser;
import com.xk72.proxy.websocket.RequestWebSocketCopier;
import com.xk72.proxy.websocket.ResponseWebSocketCopier;
import com.xk72.throttle.ProxyAbortIOException;

import java.io.EOFException;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.ConnectException;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.NoRouteToHostException;
import java.net.SocketException;
import java.net.URL;
import java.net.UnknownHostException;
import java.util.Arrays;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import javax.net.ssl.SSLException;

import lombok.SneakyThrows;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * Subclasses may override the non-final hooks newPlainReader, passThroughClient,
 * handleIOException, handleSocketClose, rethrowAsUnchecked and onRequestParsed; here they pass
 * things through unchanged or rethrow.
 */
public class HttpProxyHandler extends ProxyServerAware {

	private static final Logger LOG = LoggerFactory.getLogger(HttpProxyHandler.class);

	/**
	 * Route given to every Connection this handler creates; fixed for the handler's lifetime.
	 */
	private final Route route;

	public HttpProxyHandler(SocketProxyServer server, Route route) {
		super(server);
		this.route = route;
	}

	@Override
	public void handle(ProxyExchange handler) {
		// A fresh client connection, with no pre-acquired remote and no parent connection.
		serveConnection(handler, null, null);
	}

	/**
	 * remote and originalConnection may be null (as from handle); both go to the Connection
	 * constructor. The loop serves requests until EOF, a closed connection, an unparseable request
	 * line, or a step returning false. The outer finally closes the client exchange, releases
	 * resources and unregisters the connection whatever was thrown.
	 */
	public final void serveConnection(final ProxyExchange handler, RemoteConnection remote, Connection originalConnection) {
		ConnectionContext context = new ConnectionContext(new Connection(server, originalConnection, handler, route, remote));
		context.handler = handler;
		context.event = new ProxyEvent(server);
		// Registered before any reading, so the unregister in the outermost finally always has a
		// matching registration.
		server.registerConnection(context.connection);
		try {
			context.event.initWithClientConnection(context.connection, handler);
			try {
				while (true) {
					try {
						// A closed connection ends the loop before another blocking header read is
						// attempted.
						if (!context.connection.isClosed(true)) {
							readRequestHeaders(context.event, handler.getInput());
						} else {
							break;
						}
					} catch (EOFException e) {
						// EOF between requests is the normal end of a kept-alive client
						// connection, not an error.
						break;
					} finally {
						// endRequest runs whether the header read succeeded, hit EOF or threw.
						context.connection.endRequest();
					}

					String fullRequestLine;
					try {
						fullRequestLine = readRequestLine(context.event);
					} catch (HttpFieldsException e) {
						LOG.info("Invalid request from " + context.connection.getClient().getAddress() + ": " + e.getMessage());
						// An unparseable request line ends the connection with only a log line; no
						// error response is sent to the client.
						break;
					}

					if (context.event.getMethod().equals("CONNECT")) {
						// The last colon separates the port, so a target such as [::1]:443 gives
						// host [::1] and port 443, and example.com:8443 gives example.com and
						// 8443.
						int ci = fullRequestLine.lastIndexOf(':');
						if (ci == -1) {
							throw new ProxyException("CONNECT request didn't include a port: " + fullRequestLine);
						}

						String host = fullRequestLine.substring(0, ci);
						int port = Integer.parseInt(fullRequestLine.substring(ci + 1));
						context.event.setHost(host);
						context.event.setPort(port);
						// The default port is set equal to the port for now; handleTransaction
						// replaces it with the https default and clears the port when the two
						// match.
						context.event.setDefaultPort(port);
						// The CONNECT request's own headers count as zero request-header bytes on
						// this event.
						context.event.setRequestHeaderSize(0);
						server.notifyRequest(context.event);

						// handleTransaction returns false once the tunnel has used up the client
						// connection.
						if (!handleTransaction(context))
							break;
					} else {
						// Order matters: listeners see the parsed request, then the
						// onRequestParsed hook runs, then response and started notifications fire
						// before the request is forwarded.
						parseRequestUrl(context.event, fullRequestLine);
						server.notifyRequest(context.event);
						onRequestParsed(context.event);
						server.notifyResponse(context.event);
						try {
							server.notifyStarted(context.event);
							if (!processRequest(context))
								break;
						} catch (ProxyDenyException e) {
							/*
							 * Read the request body before reporting the denial
							 */
							boolean closeConnection = readBodyAndCheckClose(
									context.event.getRequestHeader(),
									handler.getInput());
							// Answers 403 with error code deny. The connection closes afterwards
							// only if the request was below HTTP/1.1 or, when not transparent, its
							// headers asked for close.
							reportErrorWithStatus(context.event, context.handler, e,
									HttpURLConnection.HTTP_FORBIDDEN, "deny",
									false, closeConnection, true);
							if (closeConnection)
								break;
						}
					}

					// Each further request on this connection gets its own event, initialised from
					// the finished one and flagged as arriving over a kept-alive client
					// connection.
					ProxyEvent oldEvent = context.event;
					context.event = new ProxyEvent(server);
					context.event.initWithTransaction(context.connection, oldEvent);
					context.event.setClientKeptAlive(true);
				}
			} finally {
				try {
					// The remote side is closed whenever the loop exits, before any catch below
					// reports an error.
					context.connection.closeRemote();
				} catch (IOException e) {
					LOG.warn("HttpProxyHandler: failed to close remote connection: " + e, e);
				}
			}
		} catch (UnknownHostException e) {
			// Lookup failures get a distinct error code when an external proxy would be used for
			// this host, address and protocol, so the message can name that proxy.
			reportErrorWithMessage(context.event, context.handler, e,
					(server.shouldUseExternalProxy(context.event.getHost(), context.event.getRemoteAddress(), context.event.getProtocol())) ? "unknownhost.externalproxy" : "unknownhost");
		} catch (ConnectException e) {
			reportErrorWithMessage(context.event, context.handler, e,
					(server.shouldUseExternalProxy(context.event.getHost(), context.event.getRemoteAddress(), context.event.getProtocol()) ? "connect.externalproxy" : "connect"));
		} catch (NoRouteToHostException e) {
			reportErrorWithMessage(context.event, context.handler, e, (server.shouldUseExternalProxy(context.event.getHost(), context.event.getRemoteAddress(), context.event.getProtocol()) ? "connect.externalproxy" : "connect"));
		} catch (ProxyDenyException e) {
			// A denial escaping the loop answers 403 and is reported as aborted.
			reportErrorWithStatus(context.event, context.handler, e,
					HttpURLConnection.HTTP_FORBIDDEN, "deny", false, true, true);
		} catch (ProxyAbortException e) {
			// replaceHeaders is true, so reportErrorWithStatus skips writing an error response and
			// only records the exception and fires notifyAborted.
			reportErrorFlags(context.event, context.handler, e, null, true, true);
		} catch (ProxyAbortIOException e) {
			// Like an abort, no error response is written, but the event is reported finished
			// rather than aborted.
			reportErrorFlags(context.event, context.handler, e, null, true, false);
		} catch (ProxyException e) {
			// Other proxy errors become a 503 with no error code, subject to the CONNECT rule in
			// reportErrorWithStatus.
			reportError(context.event, context.handler, e);
		} catch (RemoteServerClosedConnectionException e) {
			// A remote that closed early gets no error response; the event is just recorded and
			// finished.
			reportRemoteClosed(context.event, context.handler, e);
		} catch (SocketException e) {
			try {
				// A reset socket ends the event quietly; any other socket error is reported as a
				// 503.
				handleSocketReset(context.event, e);
			} catch (SocketException se) {
				reportError(context.event, context.handler, se);
			}
		} catch (IOException e) {
			try {
				// Other IO errors whose message names a reset or broken pipe also end quietly; the
				// rest are reported.
				rethrowUnlessReset(context.event, e);
			} catch (IOException ie) {
				reportError(context.event, context.handler, e);
			}
		} finally {
			try {
				// A close failure is ignored so resource release and unregistering still run.
				context.handler.close();
			} catch (IOException e) {

			}
			context.connection.releaseResources();
			server.unregisterConnection(context.connection);
		}
	}

	/**
	 * Drains and discards a request body so the next request starts at a header boundary, and
	 * returns whether the connection must close. An HttpFields header below version 1.1 always
	 * closes; otherwise, unless transparent, a Connection or Proxy-Connection value of close does.
	 * Chunked bodies are read to the chunked stream's end; other bodies take exactly
	 * Content-Length bytes.
	 */
	private boolean readBodyAndCheckClose(Fields header, HttpHeaderReader r)
			throws IOException {
		boolean close = false;
		if (header instanceof HttpFields && ((HttpFields) header).getHttpVersion() < 1.1) {
			close = true;
		} else if (!server.isTransparent()) {
			if (header.getField("Proxy-Connection") != null
					&& header.getField("Proxy-Connection")
					.equalsIgnoreCase("close"))
				close = true;
			if (header.getField("Connection") != null
					&& header.getField("Connection")
					.equalsIgnoreCase("close"))
				close = true;
		}
		InputStream is;
		long bytesToRead;
		if (header.getField("Transfer-Encoding") != null
				&& header.getField("Transfer-Encoding").equalsIgnoreCase(
						"chunked")) {
			is = new ChunkedInputStream(r);
			// Long.MAX_VALUE leaves the chunked stream's own end (-1) as the only stop.
			bytesToRead = Long.MAX_VALUE;
		} else {
			is = r;
			bytesToRead = header.getLongField("Content-Length");
			// Zero or negative lengths mean there is no body to drain.
			if (bytesToRead <= 0)
				return close;
		}
		byte[] buffer = new byte[1024];
		long totalBytesRead = 0;
		while (totalBytesRead < bytesToRead) {
			// Never asks for more than remains, so bytes of a following request stay unread; for
			// Content-Length 2500 the reads ask for 1024, 1024, then 452.
			int bytesRead = is.read(buffer, 0,
					(int) Math.min(bytesToRead - totalBytesRead, 1024));
			// A body cut short by EOF just ends draining; the close decision already made still
			// stands.
			if (bytesRead == -1)
				break;
			totalBytesRead += bytesRead;
		}

		return close;
	}

	private void reportError(ProxyEvent event, ProxyExchange client,
			Exception e) {
		// No error code, so the client gets a generic 503.
		reportErrorWithMessage(event, client, e, null);
	}

	private void reportErrorWithMessage(ProxyEvent event, ProxyExchange client,
			Exception e, String errorCode) {
		// Sends a 503 with the given code; headers are not replaced and the event ends as
		// finished, not aborted.
		reportErrorFlags(event, client, e, errorCode, false, false);
	}

	private void reportRemoteClosed(ProxyEvent event, ProxyExchange client,
			Exception e) {
		// Remote-closed errors replace headers, so no error response reaches the client; the event
		// ends as finished.
		reportErrorFlags(event, client, e, null, true, false);
	}

	private void reportErrorFlags(ProxyEvent event, ProxyExchange client,
			Exception e, String errorCode, boolean replaceHeaders,
			boolean ignoreIfIncomplete) {
		// Always status 503 with suppressRetryIfIncomplete true; ignoreIfIncomplete becomes the
		// abort flag choosing notifyAborted over notifyFinished.
		reportErrorWithStatus(event, client, e,
				HttpURLConnection.HTTP_UNAVAILABLE, errorCode, replaceHeaders,
				true, ignoreIfIncomplete);
	}

	/**
	 * Does nothing for an event that never started. Otherwise it stamps the transaction end if
	 * unset and writes an error response unless replaceHeaders is set or the event is a CONNECT
	 * that reached CONNECTED or runs under transparent proxying. It then records the exception and
	 * fires aborted or finished.
	 */
	private void reportErrorWithStatus(ProxyEvent event, ProxyExchange client,
			Exception e, int statusCode, String errorCode,
			boolean replaceHeaders, boolean suppressRetryIfIncomplete,
			boolean abort) {
		if (event.getStartTime() == null)
			return;

		// error can happen after end time was set
		markTransactionEnd(event);
		if (!replaceHeaders
				&& (!"CONNECT".equals(event.getMethod()) || (event
				.getStatus().before(ProxyEventStatus.CONNECTED) && !server.isTransparent()))) {
			// The event is passed as the source only before it reached CONNECTED; after that null
			// is passed and no complete or removed notifications fire here.
			ProxyEvent sourceEvent = null;
			if (event.getStatus().before(ProxyEventStatus.CONNECTED))
				sourceEvent = event;

			// The final argument to reportError is true when transparent or when the client sent
			// no Proxy-Connection header.
			boolean foundProxyConnection = (event.getRequestHeader() != null && event
					.getRequestHeader().getField("Proxy-Connection") != null);

			client.reportError(sourceEvent, statusCode, errorCode, e,
					suppressRetryIfIncomplete, (server.isTransparent()
							|| !foundProxyConnection));

			if (sourceEvent != null) {
				server.notifyComplete(sourceEvent);
				server.notifyRemoved(sourceEvent);
			}
		}

		event.setException(e);
		if (abort)
			server.notifyAborted(event);
		else
			server.notifyFinished(event);
	}

	/**
	 * Forwards a single request to the remote server
	 *
	 * @return whether the client connection can carry another request
	 * @throws java.io.IOException
	 *             on IO error
	 */
	private boolean processRequest(ConnectionContext context) throws SocketException, UnknownHostException,
	ProxyAbortException, IOException, ProxyException {

		// A reusable remote takes this event through reuse and the event is flagged kept-alive; a
		// new ConnectRemoteConnection sends the request and then runs connectTls with fresh
		// HttpSettings; any other remote just sends the request.
		RemoteConnection remote = context.connection.acquireRemote(context.event);
		if (remote.isReusable()) {
			context.event.setKeptAlive(true);
			remote.reuse(context.event);
		} else if (remote instanceof ConnectRemoteConnection) {
			remote.sendRequest(context.event);
			((ConnectRemoteConnection) remote).connectTls(context.event,
					new HttpSettings());
		} else {
			remote.sendRequest(context.event);
		}

		// A WebSocket upgrade takes over the connection, so false stops the request loop.
		if (isWebSocketUpgrade(context.event.getRequestHeader())) {
			context.connection.setType(Type.WEBSOCKET);
			handleWebSocket(remote, context);
			return false;
		}
		context.connection.setType(Type.HTTP_1);
		context.connection.setProtocolVersion(context.event.getProtocolVersion());

		final boolean http2 = (remote instanceof Http2RemoteConnection);
		boolean reusable = remote.supportsKeepAlive();

		// Streaming mode is used for HTTP/2 remotes and whenever the proxy is transparent.
		boolean streaming = http2 || server.isTransparent();
		HttpExchange exchange = new HttpExchange(server, context.event,
				context.handler, remote, reusable, streaming);
		// An exchange result of 1 lets another request follow on this connection; any other value
		// ends the loop.
		return (exchange.exchange() == 1);
	}

	/**
	 * Processes an individual CONNECT request
	 */
	@SneakyThrows
	protected final ConnectRemoteConnection establishConnectTunnel(ConnectionContext context, final ConnectCallback handler) {
		// Returns the remote with TLS set up, or null when setup ended early. A failed CONNECT
		// send cancels the callback timeout and rethrows; EOF from newPlainReader marks the event
		// discarded; connectTls failures go to handleIOException and client failures to
		// handleSocketClose, each then returning null if the hook doesn't throw.
		final ProxyEvent initialEvent = context.event;
		final ConnectRemoteConnection remote = (ConnectRemoteConnection) context.connection.acquireRemote(initialEvent);
		remote.bindEvent(initialEvent);

		HttpSettings headerReader;
		try {
			remote.sendRequest(initialEvent);
			handler.setTimeout(remote.getTimeout());
		} catch (IOException e) {
			handler.cancelTimeout();
			throw e;
		}

		try {
			headerReader = newPlainReader(initialEvent, context.handler);
		} catch (EOFException e) {
			LOG.debug("Received EOF while reading client connect data from {}", initialEvent.getClientAddress());
			server.notifyDiscarded(initialEvent);
			return null;
		}

		HttpSettings settings = headerReader;
		// A non-null getPassword() value from the settings replaces the event host before
		// listeners see the request.
		if (settings.getPassword() != null)
			initialEvent.setHost(settings.getPassword());

		server.notifyRequest(initialEvent);

		List<String> protocols = settings.getNames(); // ALPN (if present)
		// drop HTTP/2 from the offered protocols when it is disabled
		if (protocols != null) {
			final Iterator<String> it = protocols.iterator();
			while (it.hasNext()) {
				String proto = it.next();
				// The list is edited in place: h2 survives only when server.isEnabled(), http/1.1
				// always, everything else is dropped; with it disabled, [h2, http/1.1, spdy/3]
				// becomes [http/1.1].
				boolean include = ("h2".equals(proto) && server.isEnabled())
						|| "http/1.1".equals(proto);
				if (!include)
					it.remove();
			}
		}

		try {
			remote.connectTls(initialEvent, settings);
		} catch (IOException e) {
			// The default handleIOException rethrows, so this null return is reached only when an
			// override swallows the exception.
			handleIOException(initialEvent, e);
			return null;
		}

		try {
			// passThroughClient may substitute a different client exchange (the default returns it
			// unchanged); later reads go through context.handler and so use the substitute.
			context.handler = passThroughClient(remote, initialEvent, context.handler, context.connection);
		} catch (IOException e) {
			handleSocketClose(initialEvent, e);
			return null;
		}

		return remote;
	}

	/**
	 * Processes an individual HTTPS request
	 */
	@SneakyThrows
	public boolean handleTransaction(ConnectionContext context) {
		// Marks the CONNECT event as https and drops the explicit port when it equals the https
		// default from HttpUtils; if that default is 443, CONNECT host:443 ends with port -1 while
		// host:8443 keeps 8443.
		final ProxyEvent initEvent = context.event;
		initEvent.setProtocol("https");
		try {
			initEvent.setDefaultPort(HttpUtils.getDefaultPort("https"));
			if (initEvent.getDefaultPort() == initEvent.getPort())
				initEvent.setPort(-1);
		} catch (UnsupportedProtocolException e) {
			// keep the current default port
		}

		final String proto = initEvent.getProtocol();
		final int hostNameDefaultPort = initEvent.getDefaultPort();
		final String hostName = initEvent.getHost();
		final int hostNamePort = initEvent.getPort();

		final ConnectRemoteConnection internalConnection;
		try {
			// The negotiator is the callback whose timeout is set once the CONNECT request has
			// been sent upstream.
			internalConnection = establishConnectTunnel(context,
					new ExternalProxyNegotiator(this, initEvent, context));
		} catch (ExternalProxyNegotiationException e) {
			// A negotiation failure carries a ready-made response buffer, written to the client as
			// is; true keeps the request loop going.
			CountingOutputStream os = context.handler.getOutput();
			os.write(e.getBuffer());
			os.flush();
			return true;
		}

		// Null means the tunnel ended during setup, so the client connection is finished.
		if (internalConnection == null)
			return false;

		return relay(internalConnection, context);
	}

	/**
	 * Carries what the client sends over an open tunnel: HTTP/2, HTTP/1 requests (inside TLS when
	 * it is intercepted), or anything else as it is.
	 */
	@SneakyThrows
	protected final boolean relay(ConnectRemoteConnection internalConnection, ConnectionContext context) {
		// Routes tunnel traffic after peeking that the client sent anything. An exchange that
		// describes itself as h2 goes to Http2ProxyHandler, an empty header block to tunnelOpaque,
		// and HTTP/1 requests are rebuilt as events on the tunnel's host and exchanged in a loop.
		// Every path returns false, so the outer loop ends with the tunnel; the finally closes the
		// remote.
		final ProxyEvent initEvent = context.event;
		final int hostNameDefaultPort = initEvent.getDefaultPort();
		final String hostName = initEvent.getHost();
		final int hostNamePort = initEvent.getPort();

		try {
			if (!peekRequest(initEvent, context.handler.getInput())) {
				// nothing was sent through the tunnel
				return false;
			}

			// From here the HTTP/2 handler owns the whole connection.
			if ("h2".equals(context.handler.describe())) {
				context.connection.setType(Type.HTTP_2);
				if (LOG.isDebugEnabled())
					LOG.debug("Establishing HTTP/2 channel to " + context.event);
				final Http2ProxyHandler h2 = new Http2ProxyHandler(server,
						this, context.event, context.connection, context.handler,
						internalConnection);
				h2.handle();
				return false;
			}

			// parse headers
			HttpFields initFields = readHeaders(initEvent,
					context.handler.getInput());
			// If the event already reached COMPLETE or EXCEPTION nothing more is done; otherwise
			// the bytes are relayed without parsing.
			if (initFields == null) {
				ProxyEventStatus status = initEvent.getStatus();
				if (status == ProxyEventStatus.COMPLETE
						|| status == ProxyEventStatus.EXCEPTION)
					return false;
				tunnelOpaque(internalConnection, context);
				return false;
			}

			// The CONNECT event is discarded once the tunnel carries readable HTTP; each tunnelled
			// request gets its own event below.
			server.notifyDiscarded(initEvent);

			// The scheme follows whether the client exchange is TLS: https inside an
			// SslProxyExchange, http otherwise.
			final boolean tls = (context.handler instanceof SslProxyExchange);
			String proto0;
			if (tls)
				proto0 = "https";
			else
				proto0 = "http";

			// The port comes from the CONNECT target (-1 if it equalled the https default); dp
			// keeps the CONNECT default when the scheme is unsupported.
			int port0 = hostNamePort;
			int dp = hostNameDefaultPort;
			try {
				dp = HttpUtils.getDefaultPort(proto0);
			} catch (UnsupportedProtocolException e) {
				// keep the previous default port
			}

			// set up the event for sending the next request
			context.event = new ProxyEvent(server);
			context.event.initWithTransaction(context.connection, initEvent);
			context.event.setProtocol(toWebSocketScheme(proto0, initFields));
			context.event.setDefaultPort(dp);
			context.event.setHost(hostName);
			context.event.setPort(port0);
			// The first tunnelled request inherits the CONNECT event's start time, DNS, connect
			// and SSL timings and handshake sizes, so setup costs appear on it; later requests get
			// only their own receive time.
			context.event.setStartTime(initEvent.getStartTime());
			context.event.setDnsDuration(initEvent.getDnsDuration());
			context.event.setConnectDuration(initEvent.getConnectDuration());
			context.event.setSslDuration(initEvent.getSslDuration());
			context.event.setClientSslDuration(initEvent.getClientSslDuration());
			context.event.setRequestHandshakeSize(initEvent.getRequestHandshakeSize());
			context.event.setResponseHandshakeSize(initEvent.getResponseHandshakeSize());
			// Neither side counts as kept alive for the first request through the tunnel.
			context.event.setKeptAlive(false);
			context.event.setClientKeptAlive(false);
			context.event.setSslInfo(initEvent);
			server.notifyCreated(context.event);
			// When the CONNECT event has the HOST_NAME_IS_RAW attribute, the Host header rather
			// than the CONNECT host name becomes the request host.
			applyTunnelledHeaders(context.event, initFields,
					initEvent.getAttribute("HttpProxyHandler.HOST_NAME_IS_RAW") != null);

			try {
				RemoteConnection remote = selectTunnelClient(
						internalConnection.getSettings(), context, initEvent);
				if (isWebSocketUpgrade(context.event.getRequestHeader())) {
					context.connection.setType(Type.WEBSOCKET);
					handleWebSocket(remote, context);
					return false;
				} else {
					context.connection.setType(tls ? Type.HTTPS : Type.HTTP_1);
				}

				// Each pass runs one exchange, reads the next request headers, builds a new event
				// from the CONNECT event and picks a remote for it. EOF, socket errors or a closed
				// connection end the tunnel quietly.
				while (true) {
					HttpExchange exchange = new HttpExchange(server, context.event,
							context.handler, remote, remote.supportsKeepAlive(),
							true);

					// An exchange result of 2 ends the tunnel; other values go on to the next
					// request.
					if (exchange.exchange() == 2)
						return false;

					HttpFields nextRequest;
					try {
						try {
							if (!context.connection.isClosed(true)) {
								final HttpHeaderReader in = context.handler.getInput();
								// Blank lines between requests are skipped before the next header
								// block is read.
								in.setSkipLeadingBlankLines();
								nextRequest = in.readHeaders(true);
							} else {
								return false;
							}
						} finally {
							context.connection.endRequest();
						}
					} catch (EOFException | SocketException e) {
						return false;
					} catch (SSLException e) {
						// A TLS failure between requests is recorded on the CONNECT event, which
						// is then reported finished.
						initEvent.setException(e);
						server.notifyFinished(initEvent);
						return false;
					}

					final ProxyEvent event = new ProxyEvent(server);
					event.initWithTransaction(context.connection, initEvent);
					event.setProtocol(toWebSocketScheme(proto0, nextRequest));
					event.setDefaultPort(dp);
					event.setHost(hostName);
					event.setPort(port0);
					// Start time is when this request's headers were received.
					event.setStartTime(new Date(nextRequest.getReceiveTime()));
					event.setKeptAlive(true);
					event.setClientKeptAlive(true);
					// SSL info comes from the previous request's event, which took it from its
					// predecessor, back to the CONNECT event.
					event.setSslInfo(context.event);
					context.event = event;
					server.notifyCreated(context.event);
					applyTunnelledHeaders(event, nextRequest,
							initEvent.getAttribute("HttpProxyHandler.HOST_NAME_IS_RAW") != null);

					remote = selectTunnelClient(
							internalConnection.getSettings(), context, initEvent);
					if (isWebSocketUpgrade(context.event.getRequestHeader()))
						handleWebSocket(remote, context);
				}
			} catch (ExternalProxyNegotiationException e) {
				// Written to the client as is, as in handleTransaction.
				CountingOutputStream os = context.handler.getOutput();
				os.write(e.getBuffer());
				os.flush();
			}
		} finally {
			try {
				context.connection.closeRemote();
			} catch (SocketException e) {
				// A remote already closed is not worth a warning; other close failures are logged.
				if (!"Socket is closed".equals(e.getMessage()))
					LOG.warn("HttpProxyHandler: failed to close remote connection: " + e, e);
			} catch (IOException e) {
				LOG.warn("HttpProxyHandler: failed to close remote connection: " + e, e);
			}
		}
		return false;
	}

	public HttpSettings newPlainReader(ProxyEvent handler,
			ProxyExchange exchange) throws EOFException {
		// The default supplies empty settings; an override throwing EOFException makes
		// establishConnectTunnel mark the event discarded and give up.
		return new HttpSettings();
	}

	@SneakyThrows
	public void handleIOException(ProxyEvent handler, IOException e) {
		// The default rethrows unchanged; @SneakyThrows lets the checked exception escape without
		// a throws clause.
		throw e;
	}

	public ProxyExchange passThroughClient(ConnectRemoteConnection remote,
			ProxyEvent handler, ProxyExchange exchange, Connection originalConnection)
					throws IOException {
		// The default keeps the client exchange as it is.
		return exchange;
	}

	@SneakyThrows
	public void handleSocketClose(ProxyEvent handler, IOException e) {
		// Rethrowing inside try sorts the exception by type: socket errors and EOF mark the event
		// discarded and return normally; any other IOException escapes unchecked.
		try {
			throw e;
		} catch (SocketException se) {
			server.notifyDiscarded(handler);
		} catch (EOFException eof) {
			server.notifyDiscarded(handler);
		}
	}

	@SneakyThrows
	public void rethrowAsUnchecked(ProxyEvent event, IOException e) {
		// readHeaders uses this so a header-read failure escapes as the original IOException.
		throw e;
	}

	/*
	 * Checks that the client sent some data, pushing it back for the header
	 * reader
	 */
	private boolean peekRequest(ProxyEvent handler, HttpHeaderReader r) {
		// Reads up to 32 bytes and unreads them so the header reader still sees the full stream;
		// -1 becomes EOFException so a closed client takes the same discard path as socket errors.
		byte[] buf = new byte[32];
		int read;
		try {
			if ((read = r.read(buf)) < 0)
				throw new EOFException();
			r.unread(buf, 0, read);
			return true;
		} catch (IOException e) {
			handleSocketClose(handler, e);
			return false;
		}
	}

	/**
	 * An empty header block gives null; IO errors go through rethrowAsUnchecked, so the final null
	 * is reached only if an override swallows them.
	 */
	private HttpFields readHeaders(ProxyEvent handler, HttpHeaderReader r) {
		try {
			r.setSkipLeadingBlankLines();
			HttpFields fields = r.readHeaders(true);
			if (fields.isEmpty()) {
				return null;
			}
			return fields;
		} catch (IOException e) {
			rethrowAsUnchecked(handler, e);
		}
		return null;
	}

	@SneakyThrows
	private void applyTunnelledHeaders(ProxyEvent sourceEvent, HttpFields fields, boolean hostNameIsRaw) {
		if (LOG.isDebugEnabled())
			LOG.debug("Received tunnelled request " + fields.getFirstLine());
		// A Proxy-Connection header inside a tunnel is removed, and a note recording its value is
		// added to the event's NOTES list attribute.
		if (fields.getField("Proxy-Connection") != null) {
			sourceEvent.addToListAttribute("com.xk72.charles.NOTES",
					"Removed invalid header: Proxy-Connection: "
							+ fields.getField("Proxy-Connection"));
			fields.removeField("Proxy-Connection");
		}

		sourceEvent.setRequestHeader(fields);
		sourceEvent.setRequestHeaderSize((int) fields.getRawSize());

		// Sets method and version on the event and returns the request target, which may be a path
		// or a full URL.
		String firstLine = readRequestLine(sourceEvent);
		String hostName;
		if (hostNameIsRaw) {
			hostName = fields.getHost();
			if (hostName != null) {
				// Any port in the Host header is cut off: Host example.com:8080 gives host
				// example.com, and the port stays the tunnel's.
				if (hostName.indexOf(':') != -1)
					hostName = hostName.substring(0, hostName.indexOf(':'));
				sourceEvent.setHost(hostName);
			}
		}
		server.notifyRequest(sourceEvent);

		String proto = sourceEvent.getProtocol();
		String absUrl = (proto != null ? proto : "http")
				+ "://"
				+ sourceEvent.getHost()
				+ ((sourceEvent.getPort() != -1) ? ":" + sourceEvent.getPort()
						: "") + (!firstLine.startsWith("/") ? "/" : "")
				+ firstLine;
		URL parsedUrl;
		try {
			parsedUrl = UrlUtil.parseUrl(absUrl);
		} catch (MalformedURLException e) {
			throw new IOException("Malformed HTTP URL \"" + absUrl + "\"");
		}

		sourceEvent.setHost(parsedUrl.getHost());
		sourceEvent.setPort(parsedUrl.getPort());
		if (firstLine.startsWith("/")) {
			sourceEvent.setFile(parsedUrl.getFile());
		} else if (parsedUrl.getFile().length() > 0) {
			sourceEvent.setFile(parsedUrl.getFile().substring(1));
		} else {
			sourceEvent.setFile("");
		}

		// keep the protocol unset when the event had none
		if (proto != null) {
			sourceEvent.setProtocol(parsedUrl.getProtocol());
		} else {
			sourceEvent.setProtocol(null);
		}

		// An empty path is normalised to /.
		if (sourceEvent.getPath().length() == 0) {
			sourceEvent.setPath("/");
		}

		// Same notification order as the plain request path in serveConnection.
		onRequestParsed(sourceEvent);
		server.notifyResponse(sourceEvent);
		server.notifyStarted(sourceEvent);
	}

	/**
	 * Same remote selection as processRequest, except a ConnectRemoteConnection is bound to the
	 * CONNECT event and gets TLS settings copied from the tunnel's, and no kept-alive flag is set.
	 */
	private static RemoteConnection selectTunnelClient(HttpSettings settings, final ConnectionContext context, final ProxyEvent event)
			throws IOException {
		RemoteConnection remote = context.connection.acquireRemote(context.event);
		if (remote.isReusable()) {
			remote.reuse(context.event);
		} else {
			if (remote instanceof ConnectRemoteConnection) {
				ConnectRemoteConnection connectConnection = (ConnectRemoteConnection) remote;
				connectConnection.bindEvent(event);
				connectConnection.sendRequest(context.event);
				HttpSettings childSettings = new HttpSettings(settings);
				connectConnection.connectTls(context.event, childSettings);
			} else {
				remote.sendRequest(context.event);
			}
		}
		return remote;
	}

	@SneakyThrows
	protected final void tunnelOpaque(ConnectRemoteConnection remote, ConnectionContext context) {
		if (LOG.isDebugEnabled())
			LOG.debug("Establishing HTTP tunnel to " + context.event);

		// PROXIED for an SslConnection that reports isProxied, OPAQUE_TLS when the remote settings
		// have entries, OPAQUE otherwise.
		Type type;
		if (remote instanceof SslConnection && ((SslConnection) remote).isProxied()) {
			type = Type.PROXIED;
		} else if (remote.getSettings().getEntries() != null) {
			type = Type.OPAQUE_TLS;
		} else {
			type = Type.OPAQUE;
		}
		context.connection.setType(type);
		context.event.setTunnel(true);
		server.notifyResponse(context.event);
		server.notifyStarted(context.event);

		HttpHeaderReader in = context.handler.getInput();
		CountingOutputStream out = context.handler.getOutput();
		CountingOutputStream remoteOut = remote.getOutputStream();
		HttpHeaderReader remoteIn = remote.getInputStream();

		StreamCopier requestCopier = new ClientSslInputStream(in, remoteOut,
				server, context.event);
		StreamCopier responseCopier = new ServerSslInputStream(remoteIn, out,
				server, context.event);
		requestCopier.start();
		responseCopier.start();

		// Complete is signalled as soon as copying starts; transferred, removed and ended follow
		// once it stops.
		server.notifyComplete(context.event);
		// Both copier monitors are held so wait can be called on each; each wait releases only
		// that copier's monitor and lasts at most 100 ms (1000/10).
		synchronized (responseCopier) {
			synchronized (requestCopier) {
				while (responseCopier.isAlive() && requestCopier.isAlive()
						&& !pumpStreams(responseCopier, requestCopier, context.connection)) {
					try {
						responseCopier.wait(1000L / 10);
					} catch (InterruptedException e) {
					}
					try {
						requestCopier.wait(1000L / 10);
					} catch (InterruptedException e) {
					}
				}
			}
		}

		responseCopier.stop();
		requestCopier.stop();

		// A response-side error is rethrown only when no response bytes were counted; otherwise it
		// is logged unless the client closed or it is a reset or broken pipe.
		if (responseCopier.getError() != null) {
			if (context.event.getResponseSize() == 0L) {
				throw responseCopier.getError();
			}
			if (!context.connection.isClosedByClient() && !isConnectionResetMessage(responseCopier.getError())) {
				LOG.warn(context.event + ": " + responseCopier.getError(),
						responseCopier.getError());
			}
		}

		// The receiving buffer is cleared before the transferred notification and again before
		// removed.
		context.event.setReceivingBuffer(null);
		context.event.setReceivingBufferLength(0);
		server.notifyTransferred(context.event);
		remoteOut.flush();

		context.event.setEndTime(new Date());
		context.event.setReceivingBuffer(null);
		context.event.setReceivingBufferLength(0);
		server.notifyRemoved(context.event);
		server.notifyEnded(context.event);

		out.flush();
	}

	@SneakyThrows
	private void handleWebSocket(RemoteConnection remote, ConnectionContext context) {

		// Reads the upgrade response through HttpExchange.parseResponse. Anything but 101 goes
		// back as an ordinary response. On 101 the headers go to the client and frames are copied
		// both ways by WebSocket copiers; when copying stops all four streams are closed and the
		// event ended.
		if (LOG.isDebugEnabled())
			LOG.debug("Handling WebSocket request to " + context.event);

		context.event.setWebSocket(true);

		// forward request, response is parsed and sent back
		boolean reusable = remote.supportsKeepAlive();
		final HttpExchange exchange = new HttpExchange(server, context.event,
				context.handler, remote, reusable, true);
		HeaderParseResult result = exchange
				.parseResponse((HttpFields) context.event.getRequestHeader());

		/*
		 * report anything other than 101 switching protocols back to the client
		 */
		if (result.getFields().getResponseStatus() != 101) {
			exchange.forwardResponse((HttpFields) context.event.getRequestHeader(),
					result.getFields(), result.isKeepAlive(),
					result.isChunked(), false);
			return;
		}

		server.notifyComplete(context.event);

		final HttpHeaderReader in = context.handler.getInput();
		final CountingOutputStream out = context.handler.getOutput();

		// send the response back
		out.writeHeaders(result.getFields(), true);
		out.flush();
		server.notifyUpgraded(context.event);

		// determine the negotiated extensions
		Fields responseHeaders = result.getFields();
		// Extensions come from the server's 101 response, so both copiers use what the server
		// accepted rather than what the client offered.
		String[] extensionLines = responseHeaders
				.getFieldValues("Sec-WebSocket-Extensions");
		Extension[] clients = ExtensionParser
				.parseExtensions(extensionLines);
		if (LOG.isDebugEnabled())
			LOG.debug("Negotiated WebSocket extensions: "
					+ Arrays.toString(extensionLines));

		// hand off to the WebSocket copiers
		final OutputStream ros = remote.getOutputStream();
		final InputStream ris = remote.getInputStream();
		StreamCopier requestCopier = new RequestWebSocketCopier(in, ros,
				this.server, context.event, clients);
		StreamCopier responseCopier = new ResponseWebSocketCopier(ris, out,
				this.server, context.event, clients);
		requestCopier.start();
		responseCopier.start();

		synchronized (responseCopier) {
			synchronized (requestCopier) {
				while (responseCopier.isAlive() && requestCopier.isAlive()
						&& !pumpStreams(responseCopier, requestCopier, context.connection)) {
					try {
						responseCopier.wait(1000L / 10);
					} catch (InterruptedException e) {
					}
					try {
						requestCopier.wait(1000L / 10);
					} catch (InterruptedException e) {
					}
				}
			}
		}

		responseCopier.stop();
		requestCopier.stop();

		// let both copiers go idle before closing the streams
		responseCopier.awaitIdleTime();
		requestCopier.awaitIdleTime();
		try {
			in.close();
		} catch (IOException e1) {
		}
		try {
			ris.close();
		} catch (IOException e) {
		}
		try {
			ros.close();
		} catch (IOException e) {
		}
		try {
			out.close();
		} catch (IOException e) {
		}

		// Same error rule as tunnelOpaque: rethrow only when nothing was received, otherwise log
		// unless client-closed or reset.
		if (responseCopier.getError() != null) {
			if (context.event.getResponseSize() == 0L) {
				throw responseCopier.getError();
			}
			if (!context.connection.isClosedByClient() && !isConnectionResetMessage(responseCopier.getError())) {
				LOG.warn(context.event + ": " + responseCopier.getError(),
						responseCopier.getError());
			}
		}

		context.event.setEndTime(new Date());
		context.event.setReceivingBuffer(null);
		context.event.setReceivingBufferLength(0);
		server.notifyRemoved(context.event);
		server.notifyEnded(context.event);
	}

	/**
	 * Case-insensitive, so Upgrade: WebSocket counts; null fields never count.
	 */
	private static boolean isWebSocketUpgrade(Fields fields) {
		if (fields != null
				&& "websocket".equalsIgnoreCase(fields.getField("Upgrade")))
			return true;
		return false;
	}

	/**
	 * For upgrades only: https becomes wss, http or null becomes ws, other schemes stay unchanged;
	 * non-upgrade requests keep proto, including null.
	 */
	protected static String toWebSocketScheme(String proto, Fields fields) {
		if (isWebSocketUpgrade(fields)) {
			if ("https".equals(proto))
				return "wss";
			if ("http".equals(proto))
				return "ws";
			if (proto == null)
				return "ws";
			else
				return proto;
		} else {
			return proto;
		}
	}

	/*
	 * Once the connection is closed, lets the copiers drain pending data
	 */
	private static boolean pumpStreams(StreamCopier responseCopier, StreamCopier requestCopier, Connection connection) {
		// Returns false while open so the caller keeps polling. Once closed it waits for the
		// request copier to go idle, then for response activity since that moment, stopping when
		// the request side stayed idle across that wait or either copier died.
		if (connection.isClosed(false)) {
			while (true) {
				if (!responseCopier.isAlive() || !requestCopier.isAlive())
					break;
				long edgeRequestTime = requestCopier.awaitIdleTime();
				responseCopier.awaitActivitySince(edgeRequestTime);
				if (requestCopier.isIdleSince(edgeRequestTime))
					break;
			}
			return true; // connection closed
		}
		return false; // loop again
	}

	/**
	 * Matches by message text on reset or broken pipe; a null message never matches.
	 */
	private static boolean isConnectionResetMessage(IOException e) {
		String message = e.getMessage();
		if (message != null) {
			if (message.indexOf("Connection reset by peer") != -1)
				return true;
			if (message.indexOf("Connection reset") != -1)
				return true;
			if (message.indexOf("Broken pipe") != -1)
				return true;
		}

		return false;
	}

	private void rethrowUnlessReset(ProxyEvent event, IOException e)
			throws IOException {
		// A reset ends the event quietly, with no error response.
		if (isConnectionResetMessage(e)) {
			markTransactionEnd(event);
			server.notifyEnded(event);
		} else {
			throw e;
		}
	}

	/**
	 * Like isConnectionResetMessage but without broken pipe.
	 */
	private static boolean isSocketReset(SocketException e) {
		String message = e.getMessage();
		if (message != null) {
			if (message.indexOf("Connection reset by peer") != -1)
				return true;
			if (message.indexOf("Connection reset") != -1)
				return true;
		}
		return false;
	}

	private void handleSocketReset(ProxyEvent event, SocketException e)
			throws SocketException {
		if (isSocketReset(e)) {
			markTransactionEnd(event);
			server.notifyEnded(event);
		} else {
			throw e;
		}
	}

	private static void markTransactionEnd(ProxyEvent event) {
		// An end time already set is kept, so a later error doesn't move it.
		event.setTransactionEndIfUnset(new Date());
	}

	/**
	 * EOF here reaches serveConnection's loop as the normal end; the start time is set before
	 * notifyCreated, the header and its size after.
	 */
	private void readRequestHeaders(ProxyEvent handler, HttpHeaderReader r) throws IOException {
		r.setSkipLeadingBlankLines();
		HttpFields fields = r.readHeaders(true);
		if (LOG.isDebugEnabled())
			LOG.debug("Received request " + fields.getFirstLine());
		handler.setStartTime(new Date(fields.getReceiveTime()));
		server.notifyCreated(handler);
		handler.setRequestHeader(fields);
		handler.setRequestHeaderSize((int) fields.getRawSize());
	}

	/**
	 * Assumes the request header is HttpFields.
	 */
	protected String readRequestLine(ProxyEvent handler)
			throws HttpFieldsException {
		handler.setMethod(((HttpFields) handler.getRequestHeader())
				.getRequestMethod());
		handler.setProtocolVersion(((HttpFields) handler.getRequestHeader())
				.getRequestProtocolVersion());
		return ((HttpFields) handler.getRequestHeader()).getRequestString();
	}

	protected void parseRequestUrl(final ProxyEvent sourceEvent, String urlString) throws ProxyException {
		URL parsedUrl;
		try {
			parsedUrl = UrlUtil.parseUrl(urlString);
		} catch (MalformedURLException e) {
			if (urlString.startsWith("/")) {
				/*
				 * invalid URL, might be for a reverse proxy setup or transparent
				 * SSL
				 */
				if (!server.isTransparent() && !server.isSslEnabled()) {
					throw new ProxyException("Malformed request URL \""
							+ urlString
							+ "\". Consider enabling Transparent proxying.");
				}

				Fields headers = sourceEvent.getRequestHeader();
				String hostname = headers.getHost();
				urlString = toWebSocketScheme("http",  headers) + "://" + hostname + urlString;
				try {
					parsedUrl = UrlUtil.parseUrl(urlString);
				} catch (MalformedURLException ne) {
					throw new ProxyException("Malformed request URL \""
							+ urlString + "\"");
				}
			} else {
				throw new ProxyException("Malformed request URL \"" + urlString
						+ "\"");
			}
		}

		sourceEvent.setProtocol(parsedUrl.getProtocol());
		sourceEvent.setHost(parsedUrl.getHost());
		sourceEvent.setPort(parsedUrl.getPort());
		sourceEvent.setFile(parsedUrl.getFile());
		sourceEvent.setDefaultPort(UrlUtil.getPort(parsedUrl));

		// An empty file gives path /.
		if (parsedUrl.getFile().length() == 0) {
			sourceEvent.setPath("/");
		}
	}

	/**
	 * Hook run after a request is parsed and before the response and started notifications; does
	 * nothing here.
	 */
	protected void onRequestParsed(ProxyEvent event) {
	}

}
