/*
 * Request handler for the reverse proxy that routes every connection to the server's target host
 * and port. After each request header is parsed, it stores the client's Host value as the event
 * attribute ReverseProxyHandler.ORIGINAL_HOST, which ReverseMappingResolver reads later. When host
 * rewriting is off, it replaces the Host header with the target. It also rewrites a Referer that
 * points back at this proxy from the local machine, so the target sees its own address.
 */
package com.xk72.proxy.reverse;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.lib.UrlUtil;
import com.xk72.proxy.routing.HostHeaderHandler;

import java.net.InetAddress;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

public final class ReverseHostHeaderHandler extends HostHeaderHandler {

    private ReverseProxyServer server;

	public ReverseHostHeaderHandler(final ReverseProxyServer server) {
		// Passes a null address, so HostHeaderHandler names the target by host string and port
		// rather than by a fixed InetAddress.
		super(server, Connection.Route.REVERSE, null, server.getTargetHost(), server.getTargetPort());
		this.server = server;
	}

	@Override
	protected final void onRequestParsed(final ProxyEvent event) {
		// Recorded before any rewrite, so the attribute always holds the Host the client sent.
		event.setAttribute("ReverseProxyHandler.ORIGINAL_HOST", event.getRequestHeader().getHost());
		if (!server.isRewriteHost()) {
			// The port is appended only when it is set and HttpUtils.isDefaultPort does not call
			// it the default for the protocol: target backend:8080 over http gives Host
			// backend:8080, while port 80 gives backend.
			event.getRequestHeader().setHost(server.getTargetHost() + (server.getTargetPort() != -1 && !HttpUtils.isDefaultPort(server.getTargetPort(), event.getProtocol()) ? ":" + server.getTargetPort() : ""));
		} else {
			return;
		}
		
		/*
		 * Rewrite a Referer that points at this proxy to the target host
		 * and port.
		 */
		final String referer = event.getRequestHeader().getField("Referer");
		if (referer != null) {
			try {
				final URL url = UrlUtil.parseUrl(referer);
				// Only a Referer naming the proxy's listen port qualifies, or one with no port
				// while the proxy listens on 80.
				if (url.getPort() == server.getLocalPort() || (url.getPort() == -1 && server.getLocalPort() == 80)) {
					boolean match = false;
					
					final InetAddress refererAddress = proxyServer.getResolver().resolve(url.getHost());
					final InetAddress localhostAddress = InetAddress.getLocalHost();
					// The Referer counts as local when its host and the client both resolve to
					// this machine, when its host is link-local, or when both are loopback; a
					// NoSuchMethodError from these checks leaves match false.
					if (refererAddress.equals(localhostAddress) && event.getClientAddress().equals(localhostAddress)) {
						match = true;
					} else {
						try {
							if (refererAddress.isLinkLocalAddress() || 
								refererAddress.isLoopbackAddress() && event.getClientAddress().isLoopbackAddress()) {
								match = true;
							}
						} catch (NoSuchMethodError e) {
						}
					}
					
					if (match) {
						final StringBuilder sb = new StringBuilder();
						sb.append(url.getProtocol());
						sb.append("://");
						sb.append(server.getTargetHost());
						sb.append(server.getTargetPort() != -1 ? ":" + server.getTargetPort() : "");
						sb.append(url.getFile());
						// Removing the field first makes the add replace the Referer rather than
						// add a second one.
						event.getRequestHeader().removeField("Referer");
						event.getRequestHeader().addField("Referer", sb.toString());
					}
				}
			} catch (MalformedURLException e) {
				// ignore
			} catch (UnknownHostException e) {
				// ignore
			}
		}
	}
	
}
