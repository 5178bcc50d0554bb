package com.xk72.proxy.ssl;

import java.util.ArrayList;
import java.util.List;

/**
 * Reads the values of TLS extensions.
 */
final class TLSExtensionHelper {

	private TLSExtensionHelper() {
	}

	/**
	 * The versions of a supported_versions extension: the list a client offers, or the one a server
	 * chose.
	 */
	static List<CertificateEntry> decode(SSLExtension extension, boolean client) {
		final byte[] data = extension.getData();
		final List<CertificateEntry> versions = new ArrayList<>();
		for (int i = client ? 1 : 0; i + 1 < data.length; i += 2) {
			versions.add(CertificateEntry.of(data[i] & 0xff, data[i + 1] & 0xff));
		}
		return versions;
	}
}
