/*
 * Runs real HTTP, HTTPS and WebSocket traffic through an SslInterceptor proxy and checks what a
 * TransactionRecorder writes into a Session. Each test starts a fresh echo origin with an added
 * gzip endpoint and a proxy on a free port, and tears both down afterwards. Clients send every
 * request through the proxy over loopback. The test then polls the session tree, flattened by a
 * TransactionCollector, until the expected transactions are complete. It asserts on the tree
 * shape, headers, bodies, sizes, times, and TLS or WebSocket details.
 */
package com.xk72.charles.model;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.proxy.ProxyEventStatus;
import com.xk72.proxy.ssl.SSLContextFactory;
import com.xk72.proxy.ssl.intercept.ProxyTestSupport;
import com.xk72.proxy.ssl.intercept.SslInterceptor;
import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.io.ByteArrayOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.net.http.WebSocket;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.zip.GZIPOutputStream;

import static org.junit.jupiter.api.Assertions.*;

class TransactionRecorderTest {

    /**
     * One session per test instance. The recorder writes into it from proxy threads and
     * transactions() reads it back, so it is the state shared between the proxy and the
     * assertions.
     */
    private final Session session = new Session();
    private SslInterceptor proxy;
    private HttpServer origin;

    @BeforeEach
    void start() throws Exception {
        origin = ProxyTestSupport.echoOrigin();
        // Serves a fixed gzip-compressed body with a matching Content-Length, so the recorder sees
        // encoded bytes it has to decode. "compressed text" is 15 bytes before compression, which
        // the gz assertions rely on.
        origin.createContext("/gz", exchange -> {
            final ByteArrayOutputStream zipped = new ByteArrayOutputStream();
            // The try block closes the gzip stream before size() is read, so the trailer is
            // written and the length sent matches the bytes written.
            try (GZIPOutputStream gzip = new GZIPOutputStream(zipped)) {
                gzip.write("compressed text".getBytes(StandardCharsets.UTF_8));
            }
            exchange.getResponseHeaders().add("Content-Encoding", "gzip");
            exchange.getResponseHeaders().add("Content-Type", "text/plain; charset=utf-8");
            exchange.sendResponseHeaders(200, zipped.size());
            exchange.getResponseBody().write(zipped.toByteArray());
            exchange.close();
        });
        proxy = new SslInterceptor();
        // Overriding getSession routes every recorded transaction into the test's own session.
        proxy.addProxyListener(new TransactionRecorder() {
            @Override
            protected Session getSession() {
                return session;
            }
        });
        // Port 0 asks for any free port; getLocalPort later reports the one chosen.
        proxy.start(0);
    }

    @AfterEach
    void stop() throws Exception {
        proxy.stop();
        origin.stop(0);
    }

    private HttpClient client(SSLContext context) throws Exception {
        // Forces HTTP/1.1 and routes every request to the proxy on loopback. The SSLContext only
        // matters for https and wss targets.
        return HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).sslContext(context)
                .proxy(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort()))).build();
    }

    private List<Transaction> completed(int count) throws InterruptedException {
        // transactions() is rebuilt on each poll, so newly recorded nodes are seen. Counting only
        // COMPLETE ones makes sure response bodies and end times are set before the caller asserts
        // on them.
        ProxyTestSupport.await(() -> transactions().stream().filter(t -> t.getStatus() == ProxyEventStatus.COMPLETE).count() >= count);
        return transactions();
    }

    private List<Transaction> transactions() {
        final TransactionCollector collector = new TransactionCollector();
        // Walks the whole session tree from its root and gathers the Transaction nodes found under
        // hosts and paths.
        collector.collectNodes(new ModelNode[] {session});
        return collector.getTransactions();
    }

    private static Transaction find(List<Transaction> transactions, String path) {
        // Throws NoSuchElementException if no transaction has exactly this path, which fails the
        // test. The path excludes the query string, as the "/a/get" lookup shows.
        return transactions.stream().filter(t -> path.equals(t.getPath())).findFirst().orElseThrow();
    }

    @Test
    void requestsAreRecordedUnderTheirHostAndPathWithBodiesSizesAndTimes() throws Exception {
        final String base = "http://127.0.0.1:" + origin.getAddress().getPort();
        final HttpClient client = client(SSLContext.getDefault());
        client.send(HttpRequest.newBuilder(URI.create(base + "/a/get?x=1")).build(), HttpResponse.BodyHandlers.ofString());
        client.send(HttpRequest.newBuilder(URI.create(base + "/a/form")).header("Content-Type", "application/x-www-form-urlencoded")
                .POST(HttpRequest.BodyPublishers.ofString("name=value&x=y")).build(), HttpResponse.BodyHandlers.ofString());
        client.send(HttpRequest.newBuilder(URI.create(base + "/gz")).header("Accept-Encoding", "gzip").build(), HttpResponse.BodyHandlers.ofByteArray());
        // Three requests were sent, so this waits for three completed transactions and then checks
        // that there are no extras.
        final List<Transaction> transactions = completed(3);
        assertEquals(3, transactions.size());

        final Host host = (Host) session.getChildren().get(0);
        assertEquals("127.0.0.1", host.getHostName());
        // Transaction nodes also pass the Path check, so the filter excludes them to find the "a"
        // folder. That folder holds both /a/get and /a/form, hence size 2.
        final Path a = (Path) host.getChildren().stream().filter(n -> n instanceof Path && !(n instanceof Transaction)).findFirst().orElseThrow();
        assertEquals("a", a.getPathName());
        assertEquals(2, a.size());

        final Transaction get = find(transactions, "/a/get");
        assertEquals("GET", get.getMethod());
        assertEquals("x=1", get.getQuery());
        assertEquals(200, get.getResponseStatus());
        assertEquals("echo", get.getResponseHeader().getField("X-Origin"));
        // The recorded response body is the echo origin's reply byte for byte, including its
        // trailing space.
        assertEquals("GET /a/get?x=1 ", new String(get.getResponseBody(), StandardCharsets.UTF_8));

        final Transaction form = find(transactions, "/a/form");
        assertEquals("POST", form.getMethod());
        assertEquals("application/x-www-form-urlencoded", form.getRequestHeader().getField("Content-Type"));
        assertEquals("name=value&x=y", new String(form.getRequestBody(), StandardCharsets.UTF_8));
        // 14 is the byte length of "name=value&x=y" in UTF-8.
        assertEquals(14, form.getRequestSize());
        assertTrue(form.getRequestHeaderSize() > 0 && form.getResponseHeaderSize() > 0);
        assertNotNull(form.getStartTime());
        assertFalse(form.getEndTime().before(form.getStartTime()));

        final Transaction gz = find(transactions, "/gz");
        // The stored response body stays gzip-encoded: its first byte is 0x1f from the gzip magic
        // number, and getResponseSize counts those encoded bytes. The decoded getters give the
        // 15-byte plain text.
        assertTrue(gz.isResponseBodyEncoded());
        assertEquals(0x1f, gz.getResponseBody()[0]);
        assertEquals(gz.getResponseBody().length, gz.getResponseSize());
        assertEquals("compressed text", gz.getDecodedResponseBodyAsString());
        assertEquals(15, gz.getDecodedResponseSize());
    }

    @Test
    void anHttpsRequestThroughSslProxyingIsRecordedWithItsTlsDetails() throws Exception {
        // Creates a fresh self-signed root and installs it in SSLContextFactory, so the
        // certificate that createContext makes for the origin below is issued under it.
        final KeyPair rootKeys = SSLContextFactory.generateKeyPair();
        final X509Certificate root = SSLContextFactory.generateCertificate(new X500Name("CN=Test Root"), rootKeys.getPublic(), null, rootKeys.getPrivate(), true, null);
        SSLContextFactory.setRootCertificate(rootKeys.getPrivate(), root);
        final HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        secure.setHttpsConfigurator(new HttpsConfigurator(SSLContextFactory.createContext("localhost")));
        secure.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes(StandardCharsets.UTF_8));
            exchange.close();
        });
        secure.start();
        try {
            // Enables the interceptor and gives it one host rule for "localhost" and an empty
            // second list.
            proxy.setEnabled2(true);
            proxy.setHostRules(List.of(new DefaultLocationMatch(new Location("localhost"))), List.of());
            // The client trusts only the test root, so its handshake succeeds only against a
            // certificate issued under that root.
            final KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("root", root);
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            client(context).send(HttpRequest.newBuilder(URI.create("https://localhost:" + secure.getAddress().getPort() + "/secure")).build(),
                    HttpResponse.BodyHandlers.ofString());
            // Polls for the /secure transaction itself to be COMPLETE before reading its protocol,
            // body and TLS details.
            ProxyTestSupport.await(() -> transactions().stream().anyMatch(t -> "/secure".equals(t.getPath()) && t.getStatus() == ProxyEventStatus.COMPLETE));
            final Transaction transaction = find(transactions(), "/secure");
            assertEquals("https", transaction.getProtocol());
            assertEquals("ok", new String(transaction.getResponseBody(), StandardCharsets.UTF_8));
            assertNotNull(transaction.getSslProtocol());
            assertNotNull(transaction.getCipherSuite());
        } finally {
            secure.stop(0);
        }
    }

    @Test
    void aWebSocketsMessagesAreInItsTransaction() throws Exception {
        // Try-with-resources closes the echo socket after abort(), before the transaction is
        // inspected.
        try (ServerSocket echo = ProxyTestSupport.webSocketEcho()) {
            final WebSocket socket = client(SSLContext.getDefault()).newWebSocketBuilder()
                    .buildAsync(URI.create("ws://127.0.0.1:" + echo.getLocalPort() + "/ws"), new WebSocket.Listener() {
                    }).get(10, TimeUnit.SECONDS);
            socket.sendText("hello", true).get(10, TimeUnit.SECONDS);
            // Waits until a recorded transaction holds two messages after one "hello" was sent;
            // the second of them carries the text "hello".
            ProxyTestSupport.await(() -> transactions().stream().anyMatch(t -> t.getWebSocketMessages().size() == 2));
            // abort() drops the connection at once, without a closing handshake.
            socket.abort();
        }
        final Transaction transaction = find(transactions(), "/ws");
        assertEquals(Boolean.TRUE, transaction.getWebSocket());
        assertEquals(2, transaction.getWebSocketMessages().size());
        assertEquals("hello", transaction.getWebSocketMessages().get(1).getStringContent());
    }
}
