/*
 * Checks how the interceptor treats HTTPS traffic tunnelled through it to a local HttpsServer,
 * depending on whether the host matches its host rules. Before each test a fresh root certificate
 * is generated and installed through a static call on SSLContextFactory, and only then is the
 * proxy started; each test creates its own origin, since the origin's certificate differs per
 * case. The client trusts exactly one certificate, so a successful fetch shows which certificate
 * the session presented: the origin's own when the bytes are relayed, or one chained to the root
 * when the proxy decrypts.
 */
package com.xk72.proxy.ssl.intercept;

import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ssl.SSLContextFactory;
import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class SslInterceptorTlsTest {

    private HttpsServer origin;
    private SslInterceptor proxy;
    private final ProxyTestSupport.Recorder recorder = new ProxyTestSupport.Recorder();
    /**
     * Regenerated for every test; in the decrypting case the client trusts only this certificate.
     */
    private X509Certificate root;
    /**
     * Set only by httpsOrigin(false); the relayed case trusts it directly.
     */
    private X509Certificate originCertificate;

    /**
     * Loading with null creates an empty PKCS12 store, which then holds this single trusted entry.
     */
    private static KeyStore trust(X509Certificate certificate) throws Exception {
        final KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setCertificateEntry("trusted", certificate);
        return store;
    }

    /**
     * A client context whose only trust anchor is the given certificate; with no key managers the
     * client presents no certificate of its own.
     */
    private static SSLContext clientTrusting(X509Certificate certificate) throws Exception {
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust(certificate));
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(null, tmf.getTrustManagers(), null);
        return context;
    }

    /** An HTTPS origin with a certificate of its own, signed by the proxy's root when asked. */
    private HttpsServer httpsOrigin(boolean signedByRoot) throws Exception {
        final SSLContext context;
        if (signedByRoot) {
            // Relies on the root installed in start, so this branch has to run after start.
            context = SSLContextFactory.createContext("localhost");
        } else {
            final KeyPair keyPair = SSLContextFactory.generateKeyPair();
            // Self-signed with its own key pair, so no chain leads from this certificate to the
            // proxy's root.
            originCertificate = SSLContextFactory.generateCertificate(new X500Name("CN=localhost"), keyPair.getPublic(), null, keyPair.getPrivate(), true, null);
            final KeyStore keys = KeyStore.getInstance("PKCS12");
            keys.load(null, null);
            // The key entry password must match the one given to the key manager factory below.
            keys.setKeyEntry("origin", keyPair.getPrivate(), "pw".toCharArray(), new Certificate[] {originCertificate});
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keys, "pw".toCharArray());
            context = SSLContext.getInstance("TLS");
            context.init(kmf.getKeyManagers(), null, null);
        }
        final HttpsServer server = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        server.setHttpsConfigurator(new HttpsConfigurator(context));
        server.createContext("/", exchange -> {
            // The body is secure followed by the request path, which the assertions compare
            // exactly.
            final byte[] answer = ("secure " + exchange.getRequestURI()).getBytes();
            exchange.sendResponseHeaders(200, answer.length);
            exchange.getResponseBody().write(answer);
            exchange.close();
        });
        server.start();
        return server;
    }

    @BeforeEach
    void start() throws Exception {
        final KeyPair rootKeys = SSLContextFactory.generateKeyPair();
        root = SSLContextFactory.generateCertificate(new X500Name("CN=Test Root"), rootKeys.getPublic(), null, rootKeys.getPrivate(), true, null);
        SSLContextFactory.setRootCertificate(rootKeys.getPrivate(), root);
        proxy = new SslInterceptor();
        proxy.addProxyListener(recorder);
        proxy.start(0);
    }

    @AfterEach
    void stop() throws Exception {
        proxy.stop();
        origin.stop(0);
    }

    private String get(SSLContext trusting, String path) throws Exception {
        // Forces HTTP/1.1; with a proxy selector set, an https URI makes the client open a CONNECT
        // tunnel through the proxy before its TLS handshake.
        final HttpClient client = HttpClient.newBuilder().version(HttpClient.Version.HTTP_1_1).sslContext(trusting)
                .proxy(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort()))).build();
        return client.send(HttpRequest.newBuilder(URI.create("https://localhost:" + origin.getAddress().getPort() + path)).build(),
                HttpResponse.BodyHandlers.ofString()).body();
    }

    @Test
    void hostsNotSelectedAreRelayedAsTheyAre() throws Exception {
        origin = httpsOrigin(false);
        proxy.setEnabled2(true);
        // Only elsewhere.test is selected, so localhost traffic is not decrypted; success shows
        // the origin's own certificate reached the client untouched.
        proxy.setHostRules(List.of(new DefaultLocationMatch(new Location("elsewhere.test"))), List.of());
        assertEquals("secure /opaque", get(clientTrusting(originCertificate), "/opaque"));
        // The listener saw the CONNECT as a tunnel event.
        assertTrue(recorder.started.stream().anyMatch(ProxyEvent::isTunnel));
    }

    @Test
    void selectedHostsAreProxiedWithTheRootCertificate() throws Exception {
        origin = httpsOrigin(true);
        proxy.setEnabled2(true);
        // Selecting localhost makes the proxy terminate TLS itself, so the client, which trusts
        // only the root, succeeds only if the proxy presents a certificate chained to it.
        proxy.setHostRules(List.of(new DefaultLocationMatch(new Location("localhost"))), List.of());
        assertEquals("secure /seen", get(clientTrusting(root), "/seen"));
        // Picks the decrypted request by its path, since the recorder may hold other events from
        // the same connection.
        final ProxyEvent event = recorder.completed.stream().filter(e -> "/seen".equals(e.getPath())).findFirst().orElseThrow();
        assertEquals("https", event.getProtocol());
        assertNotNull(event.getSslProtocol());
        assertNotNull(event.getCipherSuite());
    }
}
