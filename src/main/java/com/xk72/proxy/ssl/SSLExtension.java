package com.xk72.proxy.ssl;

/**
 * A TLS extension from a ClientHello or ServerHello: its type and data.
 */
public final class SSLExtension {
	private final int type;
	private final byte[] data;

	public SSLExtension(int type, byte[] data) {
		this.type = type;
		this.data = data;
	}

	public int getType() {
		return type;
	}

	public byte[] getData() {
		return data;
	}
}
