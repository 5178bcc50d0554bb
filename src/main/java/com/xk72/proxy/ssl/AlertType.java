/*
 * Holds a fixed table of TLS alert descriptions and looks entries up by name or by code. Each
 * entry pairs a one-byte code with its protocol name and a readable explanation. Both lookups scan
 * the same static array in order and return the first match, or null when nothing matches.
 */
package com.xk72.proxy.ssl;

public final class AlertType {
	/**
	 * Codes are unique and rise from 0 to 110, so a code or a name matches at most one entry, and
	 * every code fits in a positive byte.
	 */
	private static final Alert[] ALERTS = new Alert[] {
		new Alert((byte) 0, "close_notify", ""),
		new Alert((byte) 10, "unexpected_message", "An inappropriate message was received"),
		new Alert((byte) 20, "bad_record_mac", "A record was received with an incorrect MAC or the TLSCiphertext was padded incorrectly"),
		new Alert((byte) 21, "decryption_failed_RESERVED", "MUST NOT BE SENT BY COMPLIANT IMPLEMENTATIONS"),
		new Alert((byte) 22, "record_overflow", "A TLSCiphertext record exceeded the maximum allowed size"),
		new Alert((byte) 30, "decompression_failure", "The decompression function received improper input"),
		new Alert((byte) 40, "handshake_failure", "Unable to negotiate an acceptable set of security parameters, this probably means there are no cipher suites in common"),
		new Alert((byte) 41, "no_certificate_RESERVED", "MUST NOT BE SENT BY COMPLIANT IMPLEMENTATIONS"),
		new Alert((byte) 42, "bad_certificate", "The certificate was corrupt, had the wrong name, or was otherwise not acceptable"),
		new Alert((byte) 43, "unsupported_certificate", "The certificate was not of a supported type"),
		new Alert((byte) 44, "certificate_revoked", "The certificate has been revoked"),
		new Alert((byte) 45, "certificate_expired", "The certificate is not currently valid"),
		new Alert((byte) 46, "certificate_unknown", "An unknown issue occurred processing the certificate"),
		new Alert((byte) 47, "illegal_parameter", "A field in the handshake was outside of the valid range"),
		new Alert((byte) 48, "unknown_ca", "CA certificate could not be matched with a known, trusted CA"),
		new Alert((byte) 49, "access_denied", "When access control was applied the certificate was rejected"),
		new Alert((byte) 50, "decode_error", "A message could not be decoded because some field was out of range"),
		new Alert((byte) 51, "decrypt_error", "A handshake cryptographic operation failed"),
		new Alert((byte) 60, "export_restriction_RESERVED", "MUST NOT BE SENT BY COMPLIANT IMPLEMENTATIONS"),
		new Alert((byte) 70, "protocol_version", "The TLS protocol version proposed by the client is not supported by the server"),
		new Alert((byte) 71, "insufficient_security", "The server requires cipher suites more secure than those proposed by the client"),
		new Alert((byte) 80, "internal_error", "An internal error occurred while processing"),
		new Alert((byte) 90, "user_canceled", "The handshake was canceled for some reason unrelated to a protocol failure"),
		new Alert((byte) 100, "no_renegotiation", "Request for renegotiation rejected"),
		new Alert((byte) 110, "unsupported_extension", "The extended server hello contained an extension not supported by the client")
	};

	/**
	 * The match on the stored name is exact: "handshake_failure" finds code 40, but
	 * "HANDSHAKE_FAILURE" finds nothing and gives null.
	 */
	public static Alert findByName(final String name) {
		for (final Alert alert : ALERTS) {
			if (alert.name.equals(name)) {
				return alert;
			}
		}
		return null;
	}

	/**
	 * Raw byte values are compared, so findByCode((byte) 40) returns handshake_failure. An
	 * unlisted code such as 1 returns null, and callers must handle that.
	 */
	public static Alert findByCode(final byte id) {
		for (final Alert alert : ALERTS) {
			if (alert.code == id) {
				return alert;
			}
		}
		return null;
	}
}
