package com.xk72.proxy.http2;

import com.xk72.proxy.http.HttpFields;

import java.util.HashSet;
import java.util.Set;

/**
 * The header of an HTTP/2 request or response. The pseudo-header fields (":method", ":path",
 * ":status", …) are fields like the others; the first line is made from them. A field may be
 * marked sensitive, so that it is never indexed by header compression.
 */
public class Http2Fields extends HttpFields {

    private final Set<String> sensitive = new HashSet<>();
    private boolean pushPromise;

    public static boolean isPseudoHeader(final String name) {
        return name.startsWith(":");
    }

    public void addField(final String name, final String value, final boolean sensitive) {
        addField(name, value);
        if (sensitive) {
            this.sensitive.add(name.toLowerCase() + ":" + value);
        }
    }

    public boolean isSensitive(final String name, final String value) {
        return sensitive.contains(name.toLowerCase() + ":" + value);
    }

    public void setPushPromise(final boolean pushPromise) {
        this.pushPromise = pushPromise;
    }

    /**
     * "HTTP/2.0 status" for a response, "method path HTTP/2.0" for a request, from the pseudo-header
     * fields.
     */
    @Override
    public String getFirstLine() {
        final String status = getField(":status");
        if (status != null) {
            return "HTTP/2.0 " + status;
        }
        final String method = getField(":method");
        return method != null ? method + " " + getField(":path") + " HTTP/2.0" : super.getFirstLine();
    }

    @Override
    public String getHost() {
        final String authority = getField(":authority");
        return authority != null ? authority : super.getHost();
    }

}
