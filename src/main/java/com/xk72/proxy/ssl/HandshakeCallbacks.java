/*
 * Callbacks fired as the messages and events of an observed TLS handshake are seen.
 */
package com.xk72.proxy.ssl;

public interface HandshakeCallbacks {
	void onTimestamp(long timestamp);

	void onSessionId(byte[] bytes);

	void onAlert(byte level, byte desc);

	void onHandshakeStart();

	void onClientHello();

	void onServerHello();

	void onFinished();

	void onChangeCipherSpec();
}
