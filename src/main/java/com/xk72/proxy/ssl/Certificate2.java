/*
 * Turns a cipher suite code into a name by looking it up in a fixed table, built once when the
 * class loads. A code missing from the table is shown as its value in four hex digits. Each
 * instance holds only the code, so the name is looked up again on every call.
 */
package com.xk72.proxy.ssl;

import java.util.HashMap;
import java.util.Map;

/**
 * A cipher suite offered in a ClientHello, by its code, with its standard name when it is one the
 * proxy knows.
 */
public final class Certificate2 {
	/**
	 * Filled only in the static block and only read afterwards, so the plain HashMap can be shared
	 * across threads once the class is initialized. Keys are the two-byte codes as unsigned ints.
	 */
	private static final Map<Integer, String> NAMES = new HashMap<>();

	static {
		NAMES.put(0x1301, "TLS_AES_128_GCM_SHA256");
		NAMES.put(0x1302, "TLS_AES_256_GCM_SHA384");
		NAMES.put(0x1303, "TLS_CHACHA20_POLY1305_SHA256");
		NAMES.put(0xc02b, "TLS_ECDHE_ECDSA_WITH_AES_128_GCM_SHA256");
		NAMES.put(0xc02c, "TLS_ECDHE_ECDSA_WITH_AES_256_GCM_SHA384");
		NAMES.put(0xc02f, "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256");
		NAMES.put(0xc030, "TLS_ECDHE_RSA_WITH_AES_256_GCM_SHA384");
		NAMES.put(0xcca8, "TLS_ECDHE_RSA_WITH_CHACHA20_POLY1305_SHA256");
		NAMES.put(0xcca9, "TLS_ECDHE_ECDSA_WITH_CHACHA20_POLY1305_SHA256");
		NAMES.put(0xccaa, "TLS_DHE_RSA_WITH_CHACHA20_POLY1305_SHA256");
		NAMES.put(0x009e, "TLS_DHE_RSA_WITH_AES_128_GCM_SHA256");
		NAMES.put(0x009f, "TLS_DHE_RSA_WITH_AES_256_GCM_SHA384");
		NAMES.put(0x00a2, "TLS_DHE_DSS_WITH_AES_128_GCM_SHA256");
		NAMES.put(0x00a3, "TLS_DHE_DSS_WITH_AES_256_GCM_SHA384");
		NAMES.put(0xc023, "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA256");
		NAMES.put(0xc024, "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA384");
		NAMES.put(0xc027, "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA256");
		NAMES.put(0xc028, "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA384");
		NAMES.put(0x0067, "TLS_DHE_RSA_WITH_AES_128_CBC_SHA256");
		NAMES.put(0x006b, "TLS_DHE_RSA_WITH_AES_256_CBC_SHA256");
		NAMES.put(0x0040, "TLS_DHE_DSS_WITH_AES_128_CBC_SHA256");
		NAMES.put(0x006a, "TLS_DHE_DSS_WITH_AES_256_CBC_SHA256");
		NAMES.put(0xc009, "TLS_ECDHE_ECDSA_WITH_AES_128_CBC_SHA");
		NAMES.put(0xc00a, "TLS_ECDHE_ECDSA_WITH_AES_256_CBC_SHA");
		NAMES.put(0xc013, "TLS_ECDHE_RSA_WITH_AES_128_CBC_SHA");
		NAMES.put(0xc014, "TLS_ECDHE_RSA_WITH_AES_256_CBC_SHA");
		NAMES.put(0x0033, "TLS_DHE_RSA_WITH_AES_128_CBC_SHA");
		NAMES.put(0x0039, "TLS_DHE_RSA_WITH_AES_256_CBC_SHA");
		NAMES.put(0x0032, "TLS_DHE_DSS_WITH_AES_128_CBC_SHA");
		NAMES.put(0x0038, "TLS_DHE_DSS_WITH_AES_256_CBC_SHA");
		NAMES.put(0x009c, "TLS_RSA_WITH_AES_128_GCM_SHA256");
		NAMES.put(0x009d, "TLS_RSA_WITH_AES_256_GCM_SHA384");
		NAMES.put(0x003c, "TLS_RSA_WITH_AES_128_CBC_SHA256");
		NAMES.put(0x003d, "TLS_RSA_WITH_AES_256_CBC_SHA256");
		NAMES.put(0x002f, "TLS_RSA_WITH_AES_128_CBC_SHA");
		NAMES.put(0x0035, "TLS_RSA_WITH_AES_256_CBC_SHA");
		NAMES.put(0x000a, "SSL_RSA_WITH_3DES_EDE_CBC_SHA");
		NAMES.put(0x00ff, "TLS_EMPTY_RENEGOTIATION_INFO_SCSV");
	}

	/**
	 * The two-byte value read unsigned, 0 to 0xFFFF; it is not checked here.
	 */
	private final int code;

	public Certificate2(int code) {
		this.code = code;
	}

	/**
	 * The standard name, or the code in hex for a suite the proxy does not know.
	 */
	public String getName() {
		final String name = NAMES.get(code);
		// For example 0xc02f gives "TLS_ECDHE_RSA_WITH_AES_128_GCM_SHA256", while 0xabc, not in
		// the table, gives "0x0ABC", zero-padded and in upper case.
		return name != null ? name : String.format("0x%04X", code);
	}

	@Override
	public String toString() {
		// Printing a suite, or a list of them, shows names rather than object identities.
		return getName();
	}
}
