/*
 * Copies handshake findings onto a ProxyEvent: the client certificates and the first fatal alert.
 * Client hellos and timestamps are ignored.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.security.cert.Certificate;
import java.util.List;

final class EventHandshakeParser extends SSLHandshakeParser {
	private ProxyEvent event;

	EventHandshakeParser(ProxyEvent event) {
		this.event = event;
	}

	@Override
	protected final void onCertificates(List<Certificate> list) {
		event.setClientCertificates(list);
	}

	@Override
	protected final void onClientHello(ClientHelloMessage clientHelloMsg) {}

	@Override
	public final void onTimestamp(final long value) {}

	@Override
	public final void onAlert(byte level, byte desc) {
		// record the first fatal (2) alert other than close_notify (0)
		if (event.getSslAlert() == 0 && level == 2 && desc != 0) {
			event.setSslAlert(desc);
		}
	}
}
