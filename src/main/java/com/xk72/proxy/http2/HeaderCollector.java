/*
 * Gathers header entries as the HPACK decoder reports them, then turns them into Http2Fields in
 * decoding order. Each build empties the list for the next block.
 */
package com.xk72.proxy.http2;

import com.twitter.hpack.HeaderListener;

import java.util.ArrayList;
import java.util.List;

final class HeaderCollector implements HeaderListener {
    private final List<HeaderEntry> headers;

    HeaderCollector() {
        this.headers = new ArrayList<HeaderEntry>();
    }

    public final void addHeader(byte[] name, byte[] value, boolean sensitive) {
        this.headers.add(new HeaderEntry(name, value, sensitive));
    }

    public final Http2Fields buildFields() {
        try {
            Http2Fields fields = new Http2Fields();
            for (HeaderEntry header : this.headers) {
                String name = bytesToString(header.name);
                String value = bytesToString(header.value);

                fields.addField(name, value, header.sensitive);
            }
            return fields;
        } finally {
            // Cleared even if conversion throws, so entries never leak into the next block.
            this.headers.clear();
        }
    }

    private static String bytesToString(byte[] bytes) {
        if (bytes == null) {
            return null;
        }
        // The hibyte constructor maps each byte to the char with the same low 8 bits, so byte 0xE9
        // becomes U+00E9 and no multibyte decoding occurs.
        return new String(bytes, 0);
    }
}
