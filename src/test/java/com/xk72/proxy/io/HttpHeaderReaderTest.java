/*
 * Checks that HttpHeaderReader parses request and response headers from one stream and leaves the
 * stream at the start of the body, so a body can be read from the same reader and the next message
 * after it. Bodies are read between readHeaders calls, through ChunkedInputStream or readFully.
 * Each parsed header is written back through CountingOutputStream and must match the input byte
 * for byte. A strict read refuses a malformed field line, while a lenient one skips it.
 */
package com.xk72.proxy.io;

import com.xk72.proxy.http.HttpFields;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class HttpHeaderReaderTest {

    /**
     * The two Cookie lines show that a repeated field keeps both values in order. All characters
     * are ASCII, so the string length equals the raw byte count that getRawSize is checked
     * against.
     */
    private static final String CHUNKED_REQUEST_HEADER = "POST /upload?x=1 HTTP/1.1\r\nHost: example.com\r\nCookie: a=1\r\nCookie: b=2\r\n"
            + "Transfer-Encoding: chunked\r\n\r\n";
    private static final String RESPONSE_HEADER = "HTTP/1.1 200 OK\r\nContent-Length: 5\r\nSet-Cookie: a=1\r\nSet-Cookie: b=2\r\n\r\n";

    private static byte[] bytes(final String s) {
        return s.getBytes(StandardCharsets.ISO_8859_1);
    }

    private static String written(final HttpFields fields) throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final FieldsWithOffset result = new CountingOutputStream(out).writeHeaders(fields, false);
        // The offset that writeHeaders returns must equal the number of bytes it wrote.
        assertEquals(out.size(), result.getOffset());
        return out.toString(StandardCharsets.ISO_8859_1);
    }

    @Test
    void chunkedRequestThenKeptAliveRequestRoundTrip() throws IOException {
        final String next = "GET /next HTTP/1.0\r\nHost: example.com\r\n\r\n";
        // The chunk sizes are hex 5 and 6, and the second carries the extension ";ext=1". A zero
        // chunk and a trailer end the body. The next request follows at once, so reading the
        // chunked body must stop exactly after the trailer's blank line.
        final HttpHeaderReader reader = new HttpHeaderReader(new ByteArrayInputStream(bytes(
                CHUNKED_REQUEST_HEADER + "5\r\nhello\r\n6;ext=1\r\n world\r\n0\r\nTrailer: x\r\n\r\n" + next)));

        final HttpFields request = reader.readHeaders(true);
        assertEquals("POST", request.getRequestMethod());
        assertEquals("/upload?x=1", request.getRequestString());
        assertEquals("HTTP/1.1", request.getRequestProtocolVersion());
        assertEquals(1.1, request.getHttpVersion());
        assertArrayEquals(new String[] {"a=1", "b=2"}, request.getFieldValues("cookie"));
        assertEquals("a=1; b=2", request.getCookies());
        assertEquals(CHUNKED_REQUEST_HEADER.length(), request.getRawSize());
        assertEquals(CHUNKED_REQUEST_HEADER, written(request));

        // The extension and the trailer are left out of the body: 5 bytes of "hello" and 6 of "
        // world" give 11 bytes.
        assertEquals("hello world", new String(new ChunkedInputStream(reader).readAllBytes(), StandardCharsets.ISO_8859_1));

        final HttpFields second = reader.readHeaders(true);
        assertEquals("/next", second.getRequestString());
        assertEquals(1.0, second.getHttpVersion());
        assertEquals(next, written(second));
        // Once the stream is used up, readHeaders returns empty fields instead of throwing.
        assertTrue(reader.readHeaders(true).isEmpty());
    }

    @Test
    void responseWithContentLengthRoundTrips() throws Exception {
        final HttpHeaderReader reader = new HttpHeaderReader(new ByteArrayInputStream(bytes(RESPONSE_HEADER + "helloHTTP/1.1 204 No Content\r\n\r\n")));
        final HttpFields response = reader.readHeaders(true);
        assertEquals(200, response.getResponseStatus());
        assertEquals("OK", response.getResponseStatusDescription());
        assertEquals(5, response.getLongField("Content-Length"));
        // A field that is absent reads as -1.
        assertEquals(-1, response.getLongField("Content-Type"));
        assertEquals(RESPONSE_HEADER, written(response));

        final byte[] body = new byte[5];
        // Reading exactly the 5 Content-Length bytes leaves the 204 response next on the stream.
        reader.readFully(body, 0, 5);
        assertEquals("hello", new String(body, StandardCharsets.ISO_8859_1));
        assertEquals(204, reader.readHeaders(true).getResponseStatus());
    }

    @Test
    void malformedFieldLinesFailStrictReadsOnly() throws IOException {
        final String text = "GET / HTTP/1.1\r\nnot a field\r\nHost: h\r\n\r\n";
        // "not a field" has no colon. A strict read throws on it, while a lenient read drops the
        // line, keeping Host as the only field.
        assertThrows(IOException.class, () -> new HttpHeaderReader(new ByteArrayInputStream(bytes(text))).readHeaders(true));
        final HttpFields lenient = new HttpHeaderReader(new ByteArrayInputStream(bytes(text))).readHeaders(false);
        assertEquals(1, lenient.getFieldCount());
        assertEquals("h", lenient.getHost());
    }

    @Test
    void truncatedChunkedBodyFails() {
        // Chunk size "a" is hex for 10, but only 5 bytes follow, so reaching the end of the stream
        // inside the chunk must fail.
        final HttpHeaderReader reader = new HttpHeaderReader(new ByteArrayInputStream(bytes("a\r\nonly5")));
        assertThrows(IOException.class, () -> new ChunkedInputStream(reader).readAllBytes());
    }
}
