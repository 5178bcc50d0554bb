/*
 * A position among the generated configurations: a cipher choice, a protocol group and an
 * SSLv2Hello flag. advance changes the protocol group fastest, then the flag, then the cipher.
 */
package com.xk72.proxy.ssl;

/**
 * A cursor that indexes into an array of ciphers/protocols
 */
final class ConfigCursor {
	public int cipherIndex = 0;
	public int protocolIndex = 0;
	public boolean v2Hello = false;

	ConfigCursor(int cipherIndex, int protocolIndex, boolean v2Hello) {
		this.cipherIndex = cipherIndex;
		this.protocolIndex = protocolIndex;
		this.v2Hello = v2Hello;
	}

	/**
	 * If SSLv2Hello is supported, (0,2,false) becomes (0,0,true); otherwise it becomes
	 * (1,0,false). A cursor at (0,2,true) becomes (1,0,false).
	 */
	final void advance() {
		protocolIndex++;
		if (protocolIndex == SSLSocketConfigurationGenerator.PROTOCOL_GROUPS.length) {
			protocolIndex = 0;
			if (v2Hello) {
				v2Hello = false;
			} else if (SSLSocketConfigurationGenerator.v2HelloSupported) {
				v2Hello = true;
				return;
			}

			cipherIndex++;
		}
	}

	@Override
	public final String toString() {
		return "Cipher " + cipherIndex + " Protocol " + protocolIndex + " v2Hello " + v2Hello;
	}
}
