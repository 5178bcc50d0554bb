/*
 * Pairs a field's name and value bytes with a sensitivity flag; the static arrays are the byte
 * forms of the pseudo-header names and cookie.
 */
package com.xk72.proxy.http2;

import java.nio.charset.Charset;
import java.nio.charset.StandardCharsets;

/**
 * One header field of a header block, as bytes.
 */
final class HeaderEntry {
    /**
     * ISO-8859-1 maps each character to one byte, so each array has one byte per character.
     */
    static final Charset CHARSET = StandardCharsets.ISO_8859_1;
    static final byte[] STATUS = ":status".getBytes(CHARSET);
    static final byte[] METHOD = ":method".getBytes(CHARSET);
    static final byte[] SCHEME = ":scheme".getBytes(CHARSET);
    static final byte[] PATH = ":path".getBytes(CHARSET);
    static final byte[] AUTHORITY = ":authority".getBytes(CHARSET);
    static final byte[] COOKIE = "cookie".getBytes(CHARSET);

    final byte[] name;
    final byte[] value;
    final boolean sensitive;

    HeaderEntry(byte[] name, byte[] value, boolean sensitive) {
        this.name = name;
        this.value = value;
        this.sensitive = sensitive;
    }
}
