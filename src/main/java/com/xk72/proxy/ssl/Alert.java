package com.xk72.proxy.ssl;

/**
 * A TLS alert: its code, name and meaning.
 */
public final class Alert {
	public final byte code;
	public final String name;
	public final String description;

	Alert(byte code, String name, String description) {
		this.code = code;
		this.name = name;
		this.description = description;
	}
}
