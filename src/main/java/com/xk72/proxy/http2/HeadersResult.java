/*
 * An immutable pair of decoded header fields and whether their frame ended the stream.
 */
package com.xk72.proxy.http2;

public final class HeadersResult {
    private final Http2Fields fields;
    private final boolean endStream;

    public HeadersResult(Http2Fields fields, boolean endStream) {
        this.fields = fields;
        this.endStream = endStream;
    }

    public final Http2Fields getFields() {
        return this.fields;
    }

    public final boolean isEndStream() {
        return this.endStream;
    }
}
