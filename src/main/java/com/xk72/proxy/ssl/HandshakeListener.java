/*
 * When a JSSE handshake completes, fills a shared HandshakeData with the protocol, the cipher
 * suite, the session id as hex, the elapsed time and the peer certificates. It then wakes any
 * threads waiting on that object.
 */
package com.xk72.proxy.ssl;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;

final class HandshakeListener implements HandshakeCompletedListener {
	private HandshakeData data;
	private long startTime;

	HandshakeListener(HandshakeData data, long startTime) {
		this.data = data;
		this.startTime = startTime;
	}

	@Override
	public final void handshakeCompleted(final HandshakeCompletedEvent event) {
		// Holding the monitor of data is required for notifyAll, and it keeps waiters from reading
		// half-filled fields.
		synchronized (data) {
			data.protocol = event.getSession().getProtocol();
			data.cipherSuite = event.getCipherSuite();
			data.sessionId = java.util.HexFormat.of().formatHex(event.getSession().getId());
			data.sslDuration = System.currentTimeMillis() - startTime;
			try {
				data.certificates = event.getSession().getPeerCertificates();
			} catch (SSLPeerUnverifiedException e) {
				// peer not verified: the certificates are left unset
			}
			data.notifyAll();
		}
	}
}
