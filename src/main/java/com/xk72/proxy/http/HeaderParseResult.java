/*
 * Holder that pairs parsed HTTP header fields with two flags, keep-alive and chunked. All three
 * values are final and are set once in the constructor.
 */
package com.xk72.proxy.http;

public final class HeaderParseResult
{
    private final HttpFields fields;
    private final boolean keepAlive;
    private final boolean chunked;

    public HeaderParseResult(HttpFields fields, boolean keepAlive, boolean chunked)
    {
        this.fields = fields;
        this.keepAlive = keepAlive;
        this.chunked = chunked;
    }

    public final HttpFields getFields()
    {
        return this.fields;
    }

    public final boolean isKeepAlive()
    {
        return this.keepAlive;
    }

    public final boolean isChunked()
    {
        return this.chunked;
    }
}
