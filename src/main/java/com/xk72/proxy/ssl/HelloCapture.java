package com.xk72.proxy.ssl;

/**
 * A HandshakeActivityTracker that records the client hello message it is given
 */
final class HelloCapture extends HandshakeActivityTracker {
	/**
	 * Null until setHello is called; then holds the latest message given.
	 */
	ClientHelloMessage hello;

	@Override
	protected final void onClientHello(ClientHelloMessage message) {
		this.hello = message;
	}
}
