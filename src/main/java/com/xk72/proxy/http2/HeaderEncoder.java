/*
 * HPACK-encodes a set of fields into a header block for an HTTP/2 frame. Plain HttpFields from an
 * HTTP/1 message first get the values drawn from their start line: a status for responses, or
 * method, scheme, authority and path for requests, with cookies split into separate entries. The
 * remaining fields are then written lowercased, minus connection-specific ones and any that were
 * already emitted. A pending table-size update from setMaxHeaderTableSize goes at the front of the
 * next block.
 */
package com.xk72.proxy.http2;

import com.twitter.hpack.Encoder;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.RequestLine;
import com.xk72.proxy.http.StatusLine;
import com.xk72.proxy.lib.UrlUtil;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.net.URL;

public final class HeaderEncoder {
    private final Encoder hpackEncoder;
    /**
     * Encoded dynamic-table size update waiting to lead the next block; only the latest call's
     * bytes are kept.
     */
    private byte[] pendingTableUpdate;

    public HeaderEncoder() {
        // Dynamic table starts at 4096 bytes.
        this.hpackEncoder = new Encoder(4096);
        this.pendingTableUpdate = null;
    }

    public final void setMaxHeaderTableSize(int newSize) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();
            // The encoder applies the new size now, but the update bytes are held back until
            // encode runs.
            this.hpackEncoder.setMaxHeaderTableSize(stream, newSize);
            this.pendingTableUpdate = stream.toByteArray();
        } catch (IOException e) {
            // Ignore - ByteArrayOutputStream won't throw
        }
    }

    public final byte[] encode(Fields fields) {
        try {
            ByteArrayOutputStream stream = new ByteArrayOutputStream();

            // The size update must start a block, so it is written before any header and sent only
            // once.
            if (this.pendingTableUpdate != null) {
                stream.write(this.pendingTableUpdate);
                this.pendingTableUpdate = null;
            }

            boolean hasHost = false;
            boolean hasCookies = false;

            // Only HTTP/1-style fields carry a start line; Http2Fields already hold their own
            // entries and skip this step.
            if (!(fields instanceof Http2Fields) && fields instanceof HttpFields) {
                try {
                    HttpFields httpFields = (HttpFields) fields;
                    String startLine = httpFields.getFirstLine();

                    if (startLine != null) {
                        if (startLine.startsWith("HTTP")) {
                            // Response
                            StatusLine statusLine = new StatusLine(startLine);
                            int status = statusLine.getStatusCode();
                            // Example: "HTTP/1.1 200 OK" emits STATUS "200". A negative code fails
                            // the whole encode.
                            if (status >= 0) {
                                this.hpackEncoder.encodeHeader(stream, HeaderEntry.STATUS, String.valueOf(status).getBytes(HeaderEntry.CHARSET), false);
                            } else {
                                throw new IllegalStateException();
                            }
                        } else {
                            // Request
                            RequestLine requestLine = new RequestLine(startLine);

                            String method = requestLine.getMethod();
                            this.hpackEncoder.encodeHeader(stream, HeaderEntry.METHOD, method.getBytes(HeaderEntry.CHARSET), false);

                            String path = requestLine.getPath();
                            // Asterisk form, used with OPTIONS, keeps the path as is with a fixed
                            // https scheme.
                            if (path.equals("*")) {
                                this.hpackEncoder.encodeHeader(stream, HeaderEntry.SCHEME, "https".getBytes(HeaderEntry.CHARSET), false);
                                this.hpackEncoder.encodeHeader(stream, HeaderEntry.PATH, "*".getBytes(HeaderEntry.CHARSET), false);
                            } else if (path.startsWith("/")) {
                                // Origin form, e.g. "GET /a HTTP/1.1" with Host example.com, gives
                                // scheme https, authority example.com, path /a, and the Host field
                                // is then left out of the loop below.
                                this.hpackEncoder.encodeHeader(stream, HeaderEntry.SCHEME, "https".getBytes(HeaderEntry.CHARSET), false);

                                String host = fields.getField("Host");
                                if (host != null) {
                                    hasHost = true;
                                    this.hpackEncoder.encodeHeader(stream, HeaderEntry.AUTHORITY, host.getBytes(HeaderEntry.CHARSET), false);
                                }

                                this.hpackEncoder.encodeHeader(stream, HeaderEntry.PATH, path.getBytes(HeaderEntry.CHARSET), false);
                            } else {
                                URL url = UrlUtil.newUrl(path);

                                this.hpackEncoder.encodeHeader(stream, HeaderEntry.SCHEME, url.getProtocol().getBytes(HeaderEntry.CHARSET), false);
                                this.hpackEncoder.encodeHeader(stream, HeaderEntry.AUTHORITY, url.getAuthority().getBytes(HeaderEntry.CHARSET), false);
                                this.hpackEncoder.encodeHeader(stream, HeaderEntry.PATH, url.getFile().getBytes(HeaderEntry.CHARSET), false);
                            }

                            String cookies = fields.getCookies();
                            if (cookies != null) {
                                hasCookies = true;
                                // Each cookie pair becomes its own entry: "a=1; b=2" yields "a=1"
                                // and "b=2". This happens only for requests.
                                for (String cookie : cookies.split(";")) {
                                    this.hpackEncoder.encodeHeader(stream, HeaderEntry.COOKIE, cookie.trim().getBytes(HeaderEntry.CHARSET), false);
                                }
                            }
                        }
                    }
                } catch (ProxyException e) {
                    // Wrapped so the outer handler can rethrow it unchecked.
                    throw new IOException(e);
                }
            }

            int count = fields.getFieldCount();
            for (int i = 0; i < count; ++i) {
                // Names are lowercased before the checks below, so "Host" and "HOST" both match.
                String name = fields.getFieldName(i).toLowerCase();
                String value = fields.getFieldValue(i);

                if (hasHost && "host".equals(name)) {
                    continue;
                }
                if (hasCookies && "Cookie".equalsIgnoreCase(name)) {
                    continue;
                }

                // These fields apply to one HTTP/1 hop and are dropped.
                boolean isConnectionHeader = name.equals("connection") ||
                                       name.equals("keep-alive") ||
                                       name.equals("proxy-connection") ||
                                       name.equals("transfer-encoding") ||
                                       name.equals("upgrade");

                if (isConnectionHeader) {
                    continue;
                }

                // Only Http2Fields can mark an entry sensitive; for any other Fields every entry
                // is written as not sensitive.
                boolean sensitive = fields instanceof Http2Fields && ((Http2Fields) fields).isSensitive(name, value);
                this.hpackEncoder.encodeHeader(stream, name.getBytes(HeaderEntry.CHARSET), value.getBytes(HeaderEntry.CHARSET), sensitive);
            }

            return stream.toByteArray();
        } catch (Throwable t) {
            // Every throwable, including the IOException wrapping a ProxyException, leaves encode
            // unchanged and undeclared.
            throw sneakyThrow(t);
        }
    }

    // Rethrows checked exceptions without declaring them
    @SuppressWarnings("unchecked")
    private static <T extends Throwable> RuntimeException sneakyThrow(Throwable thrown) throws T {
        // The cast to T is erased, so a checked exception escapes without being declared. The
        // RuntimeException return type only lets callers write "throw sneakyThrow(t)"; the method
        // never returns.
        throw (T) thrown;
    }
}
