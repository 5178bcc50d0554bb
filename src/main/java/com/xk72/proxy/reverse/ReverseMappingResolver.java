/*
 * Response listener that gives ReverseResponseHandler a mapping from the proxy's listen port to
 * the server's target host and port. It rewrites only when the server's response-rewriting flag is
 * set.
 */
package com.xk72.proxy.reverse;

import com.xk72.common.net.Location;
import com.xk72.proxy.ProxyEvent;

final class ReverseMappingResolver extends ReverseResponseHandler {

	private ReverseProxyServer server;

	ReverseMappingResolver(final ReverseProxyServer server) {
		this.server = server;
	}
	
	@Override
	protected final boolean shouldRewrite() {
		return server.isRewriteResponses();
	}

	@Override
	protected final ReverseMapping resolveTarget(final ProxyEvent event) {
		final String realHost = (String)event.getAttribute("ReverseProxyHandler.ORIGINAL_HOST");
		// Yields null, which skips all response rewriting, when host rewriting is on or no
		// original Host was recorded for this request.
		if (!server.isRewriteHost() && realHost != null) {
			// Both locations are rooted at "/", so every target path maps onto the same path on
			// the proxy.
			final Location publiclocation = new Location(null, null, server.getLocalPort(), "/");
			final Location targetLocation = new Location(null, server.getTargetHost(), server.getTargetPort(), "/");
			return new SimpleReverseMapping(realHost, publiclocation, targetLocation);
		} else {
			return null;
		}
	}

}
