/*
 * Checks that the multipart and URL-encoded form builders produce bodies their parsers read back
 * unchanged. Also checks which addresses an IPRange matches for prefix, exact and malformed
 * ranges.
 */
package com.xk72.charles.lib;

import com.xk72.charles.lib.multipart.MultipartFormBodyBuilder;
import com.xk72.charles.lib.multipart.MultipartNameValue;
import com.xk72.charles.lib.multipart.MultipartParser;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.net.InetAddress;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class FormsAndRangesTest {

    @Test
    void aMultipartBodyIsReadBackAsItWasBuilt() throws Exception {
        final MultipartFormBodyBuilder builder = new MultipartFormBodyBuilder();
        builder.setBoundary("b0und");
        builder.addParameter("field", "välue");
        // The file bytes contain CR LF and two dashes, the start of a boundary line, so the parser
        // must not end the part there.
        builder.addPart(new MultipartNameValue("upload", new byte[] {0, '\r', '\n', '-', '-', 1}, "application/octet-stream", "a.bin"));
        // The content type gives the boundary in quotes; it must match the one set on the builder.
        final MultipartParser parser = new MultipartParser(new ByteArrayInputStream(builder.build()), "multipart/form-data; boundary=\"b0und\"");
        assertEquals(2, parser.getPartCount());
        assertEquals("field", parser.getPart(0).getName());
        assertEquals("välue", new String(parser.getPart(0).getValue(), StandardCharsets.UTF_8));
        assertNull(parser.getPart(0).getFilename());
        assertEquals("a.bin", parser.getPart(1).getFilename());
        assertEquals("application/octet-stream", parser.getPart(1).getContentType());
        assertArrayEquals(new byte[] {0, '\r', '\n', '-', '-', 1}, parser.getPart(1).getValue());
    }

    @Test
    void formFieldsAreEncodedAndDecodedInOrder() {
        final FormUrlEncodedBodyBuilder builder = new FormUrlEncodedBodyBuilder();
        builder.addParameter("a b", "1&2");
        builder.addParameter("flag", null);
        final String body = new String(builder.build(), StandardCharsets.US_ASCII);
        // A space becomes a plus, the ampersand becomes %26, and a null value is written as the
        // bare name with no equals sign.
        assertEquals("a+b=1%262&flag", body);
        final UrlEncodedParser parser = new UrlEncodedParser(body, null);
        assertEquals(2, parser.size());
        assertEquals("a b", parser.getNameAt(0));
        assertEquals("1&2", parser.getValueAt(0));
        // A name without "=" is read back with a null value, not an empty string.
        assertNull(parser.getValueAt(1));
    }

    @Test
    void anAddressMatchesTheRangeItsLeadingBitsName() throws Exception {
        final IPRange network = new IPRange("10.0.0.0/9");
        // A /9 prefix fixes the first octet and the top bit of the second: 127 is 0111 1111 and
        // matches, 128 is 1000 0000 and does not.
        assertTrue(network.match(InetAddress.getByName("10.127.255.1")));
        assertFalse(network.match(InetAddress.getByName("10.128.0.1")));
        // An IPv6 range does not match an IPv4 address, even loopback against loopback.
        assertFalse(new IPRange("::1").match(InetAddress.getByName("127.0.0.1")));
        assertTrue(new IPRange("192.168.1.5").match(InetAddress.getByName("192.168.1.5")));
        // 33 exceeds the 32 bits of an IPv4 address; a host name is rejected as well.
        assertThrows(IPRange.IPRangeFormatException.class, () -> new IPRange("10.0.0.0/33"));
        assertThrows(IPRange.IPRangeFormatException.class, () -> new IPRange("example.com"));
    }
}
