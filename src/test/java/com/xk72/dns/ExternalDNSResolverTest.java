/*
 * Tests ExternalDNSResolver against a tiny UDP DNS responder on loopback that counts every query
 * it receives. The count shows which lookups reached the server. Positive answers are cached for
 * the TTL, missing names are cached too, and a zero TTL turns caching off. A host list limits
 * which names are sent to the server at all.
 */
package com.xk72.dns;

import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayOutputStream;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.net.InetAddress;
import java.net.UnknownHostException;
import java.util.List;
import java.util.concurrent.atomic.AtomicInteger;

import static org.junit.jupiter.api.Assertions.*;

class ExternalDNSResolverTest {

    private DatagramSocket socket;
    /**
     * The responder thread increments it and the tests read it, hence atomic.
     */
    private final AtomicInteger queries = new AtomicInteger();

    /** Answers every query for a name under "test." with one A record, 127.1.2.3; other names do not exist. */
    @BeforeEach
    void startResponder() throws Exception {
        socket = new DatagramSocket(0, InetAddress.getLoopbackAddress());
        final Thread thread = new Thread(() -> {
            // 512 bytes is the classic limit for a DNS message over UDP, and the buffer is reused
            // for each query.
            final byte[] buf = new byte[512];
            try {
                while (true) {
                    final DatagramPacket packet = new DatagramPacket(buf, buf.length);
                    socket.receive(packet);
                    queries.incrementAndGet();
                    int end = 12;
                    final StringBuilder name = new StringBuilder();
                    while (buf[end] != 0) {
                        name.append(new String(buf, end + 1, buf[end])).append('.');
                        end += buf[end] + 1;
                    }
                    // Skips the terminating zero and the four bytes of question type and class, so
                    // buf[12..end) is the whole question section, which is echoed back below.
                    end += 5;
                    // Matches names under "test." but not "test." itself.
                    final boolean found = name.toString().endsWith(".test.");
                    final ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    // The reply reuses the query's two-byte ID so the resolver can pair them.
                    answer.write(buf, 0, 2);
                    answer.write(new byte[] {(byte) 0x81, (byte) (found ? 0x80 : 0x83), 0, 1, 0, found ? (byte) 1 : 0, 0, 0, 0, 0});
                    answer.write(buf, 12, end - 12);
                    if (found) {
                        // The answer record is appended only when the name was found.
                        answer.write(new byte[] {(byte) 0xc0, 12, 0, 1, 0, 1, 0, 0, 0, 60, 0, 4, 127, 1, 2, 3});
                    }
                    socket.send(new DatagramPacket(answer.toByteArray(), answer.size(), packet.getSocketAddress()));
                }
            } catch (Exception e) {
                // socket closed
            }
        });
        // A daemon thread never holds the JVM open. It ends when stopResponder closes the socket
        // and receive throws.
        thread.setDaemon(true);
        thread.start();
    }

    @AfterEach
    void stopResponder() {
        socket.close();
    }

    private String server() {
        // Points the resolver at the responder's ephemeral loopback port.
        return "dns://127.0.0.1:" + socket.getLocalPort();
    }

    @Test
    void answersFromTheServerAndCachesWithinTheTtl() throws Exception {
        final ExternalDNSResolver resolver = new ExternalDNSResolver(server(), null);
        assertEquals(InetAddress.getByName("127.1.2.3"), resolver.resolve("www.test"));
        // The cached address keeps the queried name as its host name.
        assertEquals("www.test", resolver.resolve("www.test").getHostName());
        assertEquals(1, queries.get(), "the second answer comes from the cache");

        // Both lookups after setTtl(0) reach the server, taking the count from 1 to 3.
        resolver.setTtl(0);
        resolver.resolve("other.test");
        resolver.resolve("other.test");
        assertEquals(3, queries.get(), "nothing is cached with no TTL");
    }

    @Test
    void missingNamesAreCachedForTheNegativeTtl() {
        final ExternalDNSResolver resolver = new ExternalDNSResolver(server(), null);
        // The second failure comes from the negative cache, because the server saw only one query.
        assertThrows(UnknownHostException.class, () -> resolver.resolve("nothing.example"));
        assertThrows(UnknownHostException.class, () -> resolver.resolve("nothing.example"));
        assertEquals(1, queries.get());
    }

    @Test
    void onlySelectedHostsGoToTheServer() throws Exception {
        // Only names matching *.test are sent to the responder. localhost is resolved elsewhere
        // and adds no query.
        final ExternalDNSResolver resolver = new ExternalDNSResolver(server(), List.of(new DefaultLocationMatch(new Location("*.test"))));
        assertTrue(resolver.resolve("localhost").isLoopbackAddress());
        assertEquals(0, queries.get());
        resolver.resolve("a.test");
        assertEquals(1, queries.get());
    }
}
