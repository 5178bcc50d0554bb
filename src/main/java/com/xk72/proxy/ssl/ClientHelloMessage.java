/*
 * Holds the fields of a TLS ClientHello and offers a static parse that peeks the first record of a
 * stream. parse reads one handshake record and pushes every byte back. It then feeds the bytes to
 * an SSLRecordParser, whose HelloCapture keeps whatever ClientHello it reports. getIdentities
 * prefers the versions listed in the supported_versions extension to the version field.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.io.HttpHeaderReader;

import java.io.IOException;

import java.util.Collections;
import java.util.List;

public final class ClientHelloMessage {
	private final CertificateEntry version;
	private final byte[] sessionId;
	private final Certificate2[] cipherSuites;
	private final List<String> protocols;
	private final List<SSLExtension> extensions;
	private final String serverName;

	public ClientHelloMessage(final CertificateEntry version, final byte[] sessionId, final Certificate2[] cipherSuites, final List<String> protocols,
			final List<SSLExtension> extensions, final String serverName) {
		this.version = version;
		this.sessionId = sessionId;
		this.cipherSuites = cipherSuites;
		this.protocols = protocols;
		this.extensions = extensions;
		this.serverName = serverName;
	}

	public final CertificateEntry getFirstIdentity() {
		// Throws NoSuchElementException if the decoded version list is empty.
		return getIdentities().iterator().next();
	}

	public final List<CertificateEntry> getIdentities() {
		final SSLExtension supportedVersions = findSupportedVersions();
		if (supportedVersions == null) {
			return Collections.singletonList(version);
		}

		return (List<CertificateEntry>)TLSExtensionHelper.decode(supportedVersions, true);
	}

	public final byte[] getSessionId() {
		return sessionId;
	}

	public final Certificate2[] getCipherSuites() {
		return cipherSuites;
	}

	public final List<String> getProtocols() {
		return protocols;
	}

	public final List<SSLExtension> getExtensions() {
		return extensions;
	}

	private SSLExtension findSupportedVersions() {
		if (extensions == null) {
			return null;
		}

		// 43 is the supported_versions extension type
		return extensions.stream()
			.filter(ext -> (ext.getType() == 43) ? true : false)
			.findFirst()
			.orElse(null);
	}

	/**
	 * The ClientHello that the stream starts with, read without taking it from the stream, or null
	 * when the stream does not start with one.
	 */
	public static ClientHelloMessage parse(HttpHeaderReader in) throws IOException {
		final int first = in.read();
		if (first < 0) {
			return null;
		}
		byte[] record = new byte[5];
		record[0] = (byte) first;
		int length = 1;
		try {
			// Only a first byte of 22, the TLS handshake record type, is read further. Any other
			// byte leaves length at 1, and parse returns null.
			if (first == 22) {
				length += in.readNBytes(record, 1, 4);
				if (length == 5) {
					// Grows the buffer to the header plus the body length, read big-endian from
					// header bytes 3 and 4. For example, 0x01 0x00 gives 256, so the buffer holds
					// 261 bytes.
					record = java.util.Arrays.copyOf(record, 5 + (((record[3] & 0xff) << 8) | (record[4] & 0xff)));
					// At end of stream this may read fewer bytes than requested, and length then
					// counts only the bytes that arrived.
					length += in.readNBytes(record, 5, record.length - 5);
				}
			}
		} finally {
			// Runs even when a read throws, so every byte taken goes back and the next reader sees
			// the stream unchanged.
			in.unread(record, 0, length);
		}
		if (length < 5) {
			return null;
		}
		final HelloCapture capture = new HelloCapture();
		new SSLRecordParser(capture).parseBytes(record, 0, length);
		return capture.hello;
	}

	public final String getServerName() {
		return serverName;
	}
}
