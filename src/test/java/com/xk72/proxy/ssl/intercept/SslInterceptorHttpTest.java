/*
 * Drives the interceptor as a plain HTTP proxy over raw sockets against a local echo origin, and
 * checks both what the client receives and what the registered listener records. Each test gets a
 * fresh origin and a proxy on an ephemeral port, so target URLs are built from the origin's port
 * at run time and sent in absolute form, as a proxy expects. Listener checks come after the socket
 * is done and wait first, because events may be recorded after the client has read its response.
 */
package com.xk72.proxy.ssl.intercept;

import com.sun.net.httpserver.HttpServer;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.nio.charset.StandardCharsets;

import static org.junit.jupiter.api.Assertions.*;

class SslInterceptorHttpTest {

    private HttpServer origin;
    private SslInterceptor proxy;
    /**
     * Collects started, completed and failed events through the listener added in start; JUnit
     * makes a new test object per method, so each test sees only its own events.
     */
    private final ProxyTestSupport.Recorder recorder = new ProxyTestSupport.Recorder();

    @BeforeEach
    void start() throws Exception {
        origin = ProxyTestSupport.echoOrigin();
        proxy = new SslInterceptor();
        proxy.addProxyListener(recorder);
        // Port 0 asks for any free port; the tests read it back with getLocalPort.
        proxy.start(0);
    }

    @AfterEach
    void stop() throws Exception {
        proxy.stop();
        origin.stop(0);
    }

    private String url(String path) {
        return "http://127.0.0.1:" + origin.getAddress().getPort() + path;
    }

    @Test
    void requestsOnOneKeptAliveConnectionReachTheOriginUnchanged() throws Exception {
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), proxy.getLocalPort())) {
            final OutputStream out = socket.getOutputStream();
            final InputStream in = socket.getInputStream();
            out.write(("GET " + url("/get?x=1") + " HTTP/1.1\r\nHost: x\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            // The echo answer ends with method, path and body, so a GET with no body leaves the
            // trailing space this match expects.
            assertTrue(ProxyTestSupport.readResponse(in).endsWith("GET /get?x=1 "));
            out.write(("POST " + url("/post") + " HTTP/1.1\r\nHost: x\r\nContent-Length: 5\r\n\r\nhello").getBytes(StandardCharsets.ISO_8859_1));
            final String post = ProxyTestSupport.readResponse(in);
            assertTrue(post.startsWith("HTTP/1.1 200"), post);
            assertTrue(post.toLowerCase().contains("x-origin: echo"), post);
            assertTrue(post.endsWith("POST /post hello"), post);
            // Two chunks of 3 and 2 bytes followed by the terminating zero chunk; the echo is
            // expected to see the decoded five bytes abcde.
            out.write(("POST " + url("/chunked") + " HTTP/1.1\r\nHost: x\r\nTransfer-Encoding: chunked\r\n\r\n3\r\nabc\r\n2\r\nde\r\n0\r\n\r\n")
                    .getBytes(StandardCharsets.ISO_8859_1));
            assertTrue(ProxyTestSupport.readResponse(in).endsWith("POST /chunked abcde"));
        }
        // Waits for the third exchange to be recorded; the assertEquals that follows gives a
        // readable failure if the wait ends short.
        ProxyTestSupport.await(() -> recorder.completed.size() == 3);
        assertEquals(3, recorder.completed.size());
        assertEquals("/chunked", recorder.completed.get(2).getPath());
        assertEquals(200, recorder.completed.get(2).getResponseHeader().getResponseStatus());
        // The request size counts the decoded body, 3 + 2 = 5, not the chunk framing bytes.
        assertEquals(5, recorder.completed.get(2).getRequestSize());
        assertTrue(recorder.completed.get(2).isKeptAlive(), "the origin connection was kept");
    }

    @Test
    void aRefusedOriginGetsTheErrorPage() throws Exception {
        final int closed;
        // Binds and then closes a listener to get a loopback port that is most likely free, so the
        // proxy's connect to it is refused.
        try (ServerSocket unused = new ServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            closed = unused.getLocalPort();
        }
        try (Socket socket = new Socket(InetAddress.getLoopbackAddress(), proxy.getLocalPort())) {
            socket.getOutputStream().write(("GET http://127.0.0.1:" + closed + "/ HTTP/1.1\r\nHost: x\r\n\r\n").getBytes(StandardCharsets.ISO_8859_1));
            final String response = ProxyTestSupport.readResponse(socket.getInputStream());
            assertTrue(response.startsWith("HTTP/1.0 503"), response);
            assertTrue(response.contains("Connection Failed"), response);
        }
        ProxyTestSupport.await(() -> recorder.failed.size() == 1);
        assertEquals(1, recorder.failed.size());
    }
}
