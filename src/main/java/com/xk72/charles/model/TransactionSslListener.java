/*
 * Copies details seen by the TLS handshake parser onto one Transaction: fatal alerts, the server
 * certificate list, and from the server hello the protocol label, session id, cipher suite, ALPN
 * protocol and extensions.
 */
package com.xk72.charles.model;

import com.xk72.proxy.ssl.ExtensionsMessage;
import com.xk72.proxy.ssl.SSLHandshakeParser;

import java.security.cert.Certificate;
import java.util.List;

final class TransactionSslListener extends SSLHandshakeParser {
	private Transaction transaction;

	TransactionSslListener(Transaction transaction) {
		this.transaction = transaction;
	}

	@Override
	public final void onAlert(byte level, byte description) {
		// fatal alerts other than close_notify
		if (level == 2 && description != 0) {
			// Only the description byte is stored; warning-level alerts are ignored.
			transaction.setSslAlert(description);
		}
	}

	@Override
	protected final void onCertificates(List<Certificate> serverCertificates) {
		transaction.setServerCertificates(serverCertificates);
	}

	@Override
	protected final void onServerHello(ExtensionsMessage extensions) {
		transaction.setSslProtocol(extensions.negotiatedVersion().getLabel());
		transaction.setSslSessionID(extensions.getSessionId());
		transaction.setCipherSuite(extensions.getCipherSuite());
		transaction.setAlpnProtocol(extensions.getAlpnProtocol());
		transaction.setServerExtensions(extensions.getExtensions());
	}
}
