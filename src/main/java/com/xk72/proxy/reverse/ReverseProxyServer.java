/*
 * Reverse proxy server that relays client connections to a single configured target host and port.
 * Each connection is handled by a fresh ReverseHostHeaderHandler, which rewrites request headers
 * toward the target. A ReverseMappingResolver, registered at construction, rewrites redirect
 * headers and cookies in responses back toward the proxy. The host and response-rewrite flags
 * default to false, so by default the Host header is rewritten and responses are left unchanged.
 */
package com.xk72.proxy.reverse;

import com.xk72.proxy.TransactionHandler;
import com.xk72.proxy.ssl.intercept.SslInterceptor;

import java.io.IOException;
import java.util.StringTokenizer;

/**
 * A simple implementation of a Reverse Proxy.
 *
 */
public class ReverseProxyServer extends SslInterceptor {
			
	private String targetHost;
	/**
	 * Backs isRewriteResponses and setRewriteResponses.
	 */
	private boolean enabled;
	
	/**
	 * -1 means no explicit target port.
	 */
	private int targetPort = -1;
	private boolean rewriteHost;
	
	/**
	 * Each argument has the form LISTEN_PORT:TARGET:TARGET_PORT; a reverse proxy is started for each.
	 */
	public static void main(final String[] args) throws IOException {
		// For example, "8080:backend:80" listens on 8080 and forwards to backend port 80; each
		// argument starts its own server.
		for (final String arg : args) {
			final StringTokenizer tokenizer = new StringTokenizer(arg, ":");
			// StringTokenizer drops empty tokens, so "8080::80" yields two tokens and is rejected
			// here.
			if (tokenizer.countTokens() != 3)
				throw new IllegalArgumentException(arg);
			
			final int listenPort = Integer.parseInt(tokenizer.nextToken());
			final String targetHost = tokenizer.nextToken();
			final int targetPort = Integer.parseInt(tokenizer.nextToken());
			
			final ReverseProxyServer server = new ReverseProxyServer();
			server.setTargetHost(targetHost);
			server.setTargetPort(targetPort);

			server.start(listenPort);
			
			System.out.println("Started reverse proxy from " + listenPort + " to " + targetHost + ":" + targetPort);
		}
	}
	
	public ReverseProxyServer() {
		setTransparent(true);

		// Registered once per server; it reads the target settings at response time, so later
		// setter calls still take effect.
		addProxyListener(new ReverseMappingResolver(this));
	}

	@Override
	protected final TransactionHandler getConnectionHandler() {
		// A new handler per call, each bound to this server's current settings.
		return new ReverseHostHeaderHandler(this);
	}

	public final String getTargetHost() {
		return targetHost;
	}
	public final void setTargetHost(final String targetHost) {
		this.targetHost = targetHost;
	}
	public final int getTargetPort() {
		return targetPort;
	}
	public final void setTargetPort(final int targetPort) {
		this.targetPort = targetPort;
	}
	
	public final boolean isRewriteHost() {
		return rewriteHost;
	}
	
	public final void setRewriteHost(final boolean RewriteHost) {
		this.rewriteHost = RewriteHost;
	}

	public final boolean isRewriteResponses() {
		return enabled;
	}
	
	public final void setRewriteResponses(final boolean enabled) {
		this.enabled = enabled;
	}
	
}
