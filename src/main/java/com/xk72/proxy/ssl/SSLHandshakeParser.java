/*
 * Expects whole records in order through onRecord; handshake fragments build up in a buffer, and
 * each complete handshake message is parsed while a partial one waits for the next record, so a
 * message split over records is still read. ClientHello, ServerHello and Certificate messages are
 * decoded and passed to hooks, and other message types are passed over. The first record that is
 * neither an alert nor a handshake ends the handshake: its size and duration are reported once,
 * and from then on only alerts are handled.
 */
package com.xk72.proxy.ssl;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.nio.ByteBuffer;
import java.nio.charset.StandardCharsets;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.util.ArrayList;
import java.util.List;

/**
 * Reads the handshake of one direction of a TLS connection from its records, and tells what it
 * finds through hooks that subclasses override: the ClientHello or ServerHello, the certificates,
 * alerts, the size of the handshake and how long it took. Once the records are encrypted nothing
 * more is read but alerts.
 */
public abstract class SSLHandshakeParser {
	private static final byte CHANGE_CIPHER_SPEC = 20;
	private static final byte ALERT = 21;
	private static final byte HANDSHAKE = 22;

	/**
	 * Handshake bytes not yet forming a whole message, kept between records.
	 */
	private final ByteArrayOutputStream messages = new ByteArrayOutputStream();
	/**
	 * -1 until the first record of any type arrives.
	 */
	private long startTime = -1;
	private long handshakeSize;
	private boolean encrypted;

	/**
	 * One whole record of the content type.
	 */
	public void onRecord(byte contentType, byte[] fragment) {
		if (startTime < 0) {
			startTime = System.currentTimeMillis();
		}
		if (contentType == ALERT) {
			// Only a two-byte fragment, level then description, is read as an alert; a fragment of
			// any other length is passed over.
			if (fragment.length == 2) {
				onAlert(fragment[0], fragment[1]);
			}
		} else if (contentType == HANDSHAKE && !encrypted) {
			// Adds 5 for the record header: a 512-byte fragment counts as 517.
			handshakeSize += fragment.length + 5;
			messages.write(fragment, 0, fragment.length);
			readMessages();
		} else if (!encrypted) {
			// Latches, so the size and duration are reported only once and later handshake records
			// are ignored.
			encrypted = true;
			if (contentType == CHANGE_CIPHER_SPEC) {
				handshakeSize += fragment.length + 5;
			}
			onHandshakeSize(handshakeSize);
			onSslDuration(System.currentTimeMillis() - startTime);
		}
	}

	private void readMessages() {
		final byte[] bytes = messages.toByteArray();
		int pos = 0;
		while (bytes.length - pos >= 4) {
			// Each message has a one-byte type and a three-byte length: length bytes 0x00 0x01
			// 0x02 give 258.
			final int length = ((bytes[pos + 1] & 0xff) << 16) | ((bytes[pos + 2] & 0xff) << 8) | (bytes[pos + 3] & 0xff);
			// An incomplete message stops the loop and stays buffered for the next record.
			if (bytes.length - pos - 4 < length) {
				break;
			}
			// The wrapped buffer's limit is the message end, so reading past a short message
			// throws BufferUnderflowException, caught below.
			final ByteBuffer body = ByteBuffer.wrap(bytes, pos + 4, length);
			try {
				switch (bytes[pos]) {
					case 1:
						onClientHello(readClientHello(body));
						break;
					case 2:
						onServerHello(readServerHello(body));
						break;
					case 11:
						onCertificates(readCertificates(body));
						break;
					default:
						break;
				}
			} catch (RuntimeException | CertificateException e) {
				// a message that cannot be read is passed over
			}
			// A message that failed to parse is still stepped over by its declared length, so
			// those after it are read.
			pos += 4 + length;
		}
		messages.reset();
		// Keeps only the unread tail.
		messages.write(bytes, pos, bytes.length - pos);
	}

	/**
	 * Throws BufferUnderflowException if fewer than length bytes remain.
	 */
	private static byte[] take(ByteBuffer buffer, int length) {
		final byte[] bytes = new byte[length];
		buffer.get(bytes);
		return bytes;
	}

	private ClientHelloMessage readClientHello(ByteBuffer body) {
		final CertificateEntry version = CertificateEntry.of(body.get() & 0xff, body.get() & 0xff);
		// The first four bytes of the 32-byte random are read as unsigned seconds without moving
		// the position, then multiplied by 1000.
		onTimestamp((body.getInt(body.position()) & 0xffffffffL) * 1000);
		body.position(body.position() + 32);
		final byte[] sessionId = take(body, body.get() & 0xff);
		// The list length is in bytes, two per suite: 8 bytes give 4 suites.
		final Certificate2[] cipherSuites = new Certificate2[(body.getShort() & 0xffff) / 2];
		for (int i = 0; i < cipherSuites.length; i++) {
			cipherSuites[i] = new Certificate2(body.getShort() & 0xffff);
		}
		final int compressionMethods = body.get() & 0xff;
		// Compression methods are skipped.
		body.position(body.position() + compressionMethods);
		final List<SSLExtension> extensions = readExtensions(body);
		String serverName = null;
		List<String> protocols = null;
		for (final SSLExtension extension : extensions) {
			final ByteBuffer data = ByteBuffer.wrap(extension.getData());
			// Position 3 passes the two-byte list length and the one-byte name type to the
			// two-byte length of the first name.
			if (extension.getType() == 0 && data.remaining() > 5) {
				data.position(3);
				serverName = new String(take(data, data.getShort() & 0xffff), StandardCharsets.US_ASCII);
			} else if (extension.getType() == 16) {
				protocols = readProtocols(data);
			}
		}
		return new ClientHelloMessage(version, sessionId, cipherSuites, protocols, extensions, serverName);
	}

	private ExtensionsMessage readServerHello(ByteBuffer body) {
		final CertificateEntry version = CertificateEntry.of(body.get() & 0xff, body.get() & 0xff);
		body.position(body.position() + 32);
		final byte[] sessionId = take(body, body.get() & 0xff);
		final String cipherSuite = new Certificate2(body.getShort() & 0xffff).getName();
		// Skips the compression method byte.
		body.get();
		// Only the ServerHello's session id reaches onSessionId.
		onSessionId(sessionId);
		final List<SSLExtension> extensions = readExtensions(body);
		String alpnProtocol = null;
		for (final SSLExtension extension : extensions) {
			if (extension.getType() == 16) {
				// The first protocol listed is taken; if the extension appears twice the later one
				// wins.
				alpnProtocol = readProtocols(ByteBuffer.wrap(extension.getData())).get(0);
			}
		}
		return new ExtensionsMessage(version, sessionId, alpnProtocol, cipherSuite, extensions);
	}

	private static List<SSLExtension> readExtensions(ByteBuffer body) {
		final List<SSLExtension> extensions = new ArrayList<>();
		if (body.remaining() >= 2) {
			final int length = body.getShort() & 0xffff;
			final int end = body.position() + length;
			// Each extension needs four bytes for type and length, and reading stops at the
			// declared end.
			while (body.position() + 4 <= end) {
				final int type = body.getShort() & 0xffff;
				extensions.add(new SSLExtension(type, take(body, body.getShort() & 0xffff)));
			}
		}
		return extensions;
	}

	private static List<String> readProtocols(ByteBuffer data) {
		final List<String> protocols = new ArrayList<>();
		final int length = data.getShort() & 0xffff;
		final int end = data.position() + length;
		while (data.position() < end) {
			protocols.add(new String(take(data, data.get() & 0xff), StandardCharsets.US_ASCII));
		}
		return protocols;
	}

	private static List<Certificate> readCertificates(ByteBuffer body) throws CertificateException {
		final CertificateFactory factory = CertificateFactory.getInstance("X.509");
		final List<Certificate> certificates = new ArrayList<>();
		// Three-byte lengths are read as one byte shifted 16 plus an unsigned short.
		final int listLength = ((body.get() & 0xff) << 16) | (body.getShort() & 0xffff);
		final int end = body.position() + listLength;
		while (body.position() < end) {
			final int length = ((body.get() & 0xff) << 16) | (body.getShort() & 0xffff);
			certificates.add(factory.generateCertificate(new ByteArrayInputStream(take(body, length))));
		}
		return certificates;
	}

	protected void onClientHello(ClientHelloMessage clientHello) {
	}

	protected void onServerHello(ExtensionsMessage serverHello) {
	}

	protected void onCertificates(List<Certificate> certificates) {
	}

	/**
	 * The bytes of the handshake records, when the handshake of this direction is over.
	 */
	protected void onHandshakeSize(long size) {
	}

	/**
	 * Milliseconds from the first record to the end of the handshake of this direction.
	 */
	protected void onSslDuration(long duration) {
	}

	/**
	 * The time in the ClientHello's random, in milliseconds.
	 */
	public void onTimestamp(long timestamp) {
	}

	/**
	 * Called before the ServerHello's extensions are read.
	 */
	public void onSessionId(byte[] sessionId) {
	}

	/**
	 * Receives the raw level and description bytes of any two-byte alert, before or after the
	 * handshake ends.
	 */
	public void onAlert(byte level, byte description) {
	}
}
