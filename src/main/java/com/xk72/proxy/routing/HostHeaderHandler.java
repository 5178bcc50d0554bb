/*
 * Routes connections to a fixed host or address and port. It supplies a request line when the
 * connection starts without one and builds an absolute URL for path-only requests. When neither a
 * host string nor a loopback address gives a name, it takes the name from the server name
 * extension of the client's TLS hello. Failing that, it falls back to the address's host name and
 * flags the event as using a raw name.
 */
package com.xk72.proxy.routing;

import com.xk72.proxy.Connection;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyExchange;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpFieldsException;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.ssl.SSLExtension;
import com.xk72.proxy.ssl.ClientHelloMessage;
import com.xk72.proxy.ssl.SslRouteHandler;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.nio.charset.StandardCharsets;
import java.util.Iterator;

public class HostHeaderHandler extends SslRouteHandler {

	private final String host;
	private final InetAddress address;
	private final int port;

	public HostHeaderHandler(final SocketProxyServer server, final Connection.Route route, final InetAddress address, final String host, final int port) {
		super(server, route);
		this.address = address;
		this.host = host;
		this.port = port;
	}

	@Override
	protected final String readRequestLine(final ProxyEvent event) throws HttpFieldsException {
		// A configured address overrides the event's remote endpoint before the request line is
		// read.
		if (address != null) {
			event.setRemoteAddress(address);
			event.setRemotePort(port);
		}

		final HttpFields fields = (HttpFields)event.getRequestHeader();
		// A null first line means the connection arrived without an HTTP request line, so a
		// CONNECT-style line is synthesized.
		if (fields.getFirstLine() == null) {
			String hostname = null;
			if (host != null)
				hostname = host;
			else if (address.isLoopbackAddress())
				hostname = "localhost";
			else
				hostname = readSniHostname(event.getConnection().getClientExchange());
				
			if (hostname != null) {
				fields.setConnect(hostname, port, "HTTP/1.0");
			} else {
				fields.setConnect(address.getHostName(), port, "HTTP/1.0");
				// The flag marks that the host is only the address's name, not a name the client
				// supplied.
				event.setAttribute("HttpProxyHandler.HOST_NAME_IS_RAW", Boolean.TRUE);
			}
		}
		return super.readRequestLine(event);
	}
	
	/**
	 * Reads the host name from the server name extension of the client's TLS hello, or null if there is none.
	 */
	private static String readSniHostname(final ProxyExchange in) {
		try {
			final ClientHelloMessage sniExtractor = ClientHelloMessage.parse(in.getInput());
			for (final Iterator<SSLExtension> iterator = sniExtractor.getExtensions().iterator(); iterator.hasNext();) {
				final SSLExtension extension = iterator.next();
				// Type 0 is the TLS server_name extension.
				if (extension.getType() == 0) {
					final byte[] serverNameList = extension.getData();
					if (serverNameList.length > 0) {
						int index = 0;
						// The list opens with a two-byte big-endian length; for example, 00 0c
						// gives 12, so entries are read until index reaches 14.
						final int length = ((serverNameList[index++] & 0xff) << 8) + (serverNameList[index++] & 0xff);
						for (int end = length + 2; index < end;) {
							final byte serverNameType = serverNameList[index++];
							final int serverLength = ((serverNameList[index++] & 0xff) << 8) + (serverNameList[index++] & 0xff);
							// Each entry is one type byte and a two-byte length; type 0 is
							// host_name, and the first one found is returned.
							if (serverNameType == 0) {
								return new String(serverNameList, index, serverLength, StandardCharsets.US_ASCII);
							}
							index += serverLength;
						}
					}
				}
			}
		} catch (Exception e) {
			// ignore
		}
		return null;
	}
	
	@Override
	protected final void parseRequestUrl(final ProxyEvent event, final String url) throws ProxyException {
		String scheme;
		String file;
		
		// A path-only request line such as "/a?b" is taken as plain http.
		if (url.startsWith("/")) {
			scheme = "http";
			file = url;
		} else {
			try {
				final URL _url = UrlUtil.parseUrl(url);
				scheme = _url.getProtocol();
				file = _url.getFile();
			} catch (MalformedURLException e) {
				throw new IllegalStateException("Fully qualified URLs should always parse");
			}
		}
		
		String host = null;
		
		if (this.host != null) {
			
			// With host backend and port 8080 over http this gives backend:8080; port -1 or a
			// default port gives just backend.
			if (port == -1 || HttpUtils.isDefaultPort(port, scheme)) {
				host = this.host;
			} else {
				host = this.host + ":" + port;
			}
		} else {
			// Without a configured host, the client's Host header is used, then the address's
			// name.
			host = event.getRequestHeader().getHost();
			if (host == null)
				host = address.getHostName() + (port != -1 ? ":" + port : "");
		}

		super.parseRequestUrl(event, toWebSocketScheme(scheme, event.getRequestHeader()) + "://" + host + file);
	}

}
