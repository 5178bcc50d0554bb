/*
 * Checks that writeErrorResponse writes a complete HTTP 503 error page to the stream and records
 * the same status line, body size and end time on the ProxyEvent. It does this by parsing the
 * written bytes back with HttpHeaderReader.
 */
package com.xk72.proxy;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.HttpHeaderReader;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.net.UnknownHostException;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class ProxyErrorResponsesTest {

    @Test
    void unknownHostGetsA503PageThatIsAlsoTheEventsResponse() throws Exception {
        final ProxyEvent event = new ProxyEvent(this);
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        assertTrue(ProxyErrorResponses.writeErrorResponse(event, 503, "unknownhost", new UnknownHostException("<nohost>.invalid"), out, false, true));

        final HttpHeaderReader reader = new HttpHeaderReader(new ByteArrayInputStream(out.toByteArray()));
        final HttpFields header = reader.readHeaders(true);
        assertEquals("HTTP/1.1 503 Error", header.getFirstLine());
        assertEquals("keep-alive", header.getField("Connection"));
        final String body = new String(reader.readAllBytes(), StandardCharsets.ISO_8859_1);
        // ISO-8859-1 maps each byte to one character, so the string length equals the byte count
        // in Content-Length.
        assertEquals(header.getLongField("Content-Length"), body.length());
        assertTrue(body.contains("<title>Unknown Host</title>"), body);
        // The host name from the exception appears with its angle brackets HTML-escaped.
        assertTrue(body.contains("&lt;nohost&gt;.invalid"), body);
        // A leftover brace would mean a template placeholder was not replaced.
        assertFalse(body.contains("{"), "every placeholder is filled");

        assertEquals(header.getFirstLine(), event.getResponseHeader().getFirstLine());
        assertEquals(body.length(), event.getResponseSize());
        assertNotNull(event.getEndTime());
    }
}
