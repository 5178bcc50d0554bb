package com.xk72.proxy.ssl;

/**
 * Splits one direction of a TLS connection into records, as its bytes go by, and hands each
 * whole record to a handshake parser.
 */
public final class SSLRecordParser {
	private static final int HEADER_LENGTH = 5;

	private final SSLHandshakeParser handler;
	private final byte[] header = new byte[HEADER_LENGTH];
	private int headerLength;
	private byte[] fragment;
	private int fragmentLength;
	private boolean stopped;

	public SSLRecordParser(SSLHandshakeParser handler) {
		this.handler = handler;
	}

	public void parseByte(int b) {
		parseBytes(new byte[] {(byte) b}, 0, 1);
	}

	public void parse(byte[] bytes, int off, int len) {
		parseBytes(bytes, off, len);
	}

	/**
	 * Bytes that are not TLS records, such as an SSLv2 hello, stop the parsing.
	 */
	public void parseBytes(byte[] bytes, int off, int len) {
		int pos = off;
		final int end = off + len;
		while (pos < end && !stopped) {
			if (headerLength < HEADER_LENGTH) {
				header[headerLength++] = bytes[pos++];
				if (headerLength == HEADER_LENGTH) {
					if (header[0] < 20 || header[0] > 24 || header[1] != 3) {
						stopped = true;
						return;
					}
					fragment = new byte[((header[3] & 0xff) << 8) | (header[4] & 0xff)];
					fragmentLength = 0;
				}
			} else {
				final int n = Math.min(end - pos, fragment.length - fragmentLength);
				System.arraycopy(bytes, pos, fragment, fragmentLength, n);
				fragmentLength += n;
				pos += n;
			}
			if (headerLength == HEADER_LENGTH && fragmentLength == fragment.length) {
				headerLength = 0;
				handler.onRecord(header[0], fragment);
			}
		}
	}
}
