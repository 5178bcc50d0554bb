package com.xk72.proxy.ssl;

import java.util.Arrays;

/**
 * One way to configure an SSL socket for a server: the protocols and cipher suites it offers,
 * null for the platform's defaults.
 */
public final class SSLSnooper {
	private final String[] protocols;
	private final String[] cipherSuites;

	public SSLSnooper(String[] protocols, String[] cipherSuites) {
		this.protocols = protocols;
		this.cipherSuites = cipherSuites;
	}

	public String[] getProtocols() {
		return protocols;
	}

	public String[] getCipherSuites() {
		return cipherSuites;
	}

	@Override
	public boolean equals(Object obj) {
		return obj instanceof SSLSnooper && Arrays.equals(protocols, ((SSLSnooper) obj).protocols)
				&& Arrays.equals(cipherSuites, ((SSLSnooper) obj).cipherSuites);
	}

	@Override
	public int hashCode() {
		return 31 * Arrays.hashCode(protocols) + Arrays.hashCode(cipherSuites);
	}

	@Override
	public String toString() {
		return "protocols " + Arrays.toString(protocols) + ", cipher suites " + Arrays.toString(cipherSuites);
	}
}
