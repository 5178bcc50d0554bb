package com.xk72.proxy.ssl.intercept;

import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ssl.SSLContextFactory;
import jakarta.servlet.http.HttpServletRequest;
import jakarta.servlet.http.HttpServletResponse;
import org.bouncycastle.asn1.x500.X500Name;
import org.eclipse.jetty.alpn.server.ALPNServerConnectionFactory;
import org.eclipse.jetty.http2.server.HTTP2ServerConnectionFactory;
import org.eclipse.jetty.server.HttpConfiguration;
import org.eclipse.jetty.server.HttpConnectionFactory;
import org.eclipse.jetty.server.Request;
import org.eclipse.jetty.server.SecureRequestCustomizer;
import org.eclipse.jetty.server.Server;
import org.eclipse.jetty.server.ServerConnector;
import org.eclipse.jetty.server.SslConnectionFactory;
import org.eclipse.jetty.server.handler.AbstractHandler;
import org.eclipse.jetty.util.ssl.SslContextFactory;
import org.junit.jupiter.api.Test;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.io.IOException;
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

class Http2Test {

    /** An origin that speaks HTTP/2, or HTTP/1.1 to clients that do not offer it, with a certificate signed by the root. */
    private static Server h2Origin(X509Certificate root, java.security.PrivateKey rootKey) throws Exception {
        final KeyPair keys = SSLContextFactory.generateKeyPair();
        final X509Certificate certificate = SSLContextFactory.generateCertificate(new X500Name("CN=localhost"), keys.getPublic(), root, rootKey, false, "localhost");
        final KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("origin", keys.getPrivate(), "pw".toCharArray(), new Certificate[] {certificate, root});
        final SslContextFactory.Server ssl = new SslContextFactory.Server();
        ssl.setKeyStore(store);
        ssl.setKeyStorePassword("pw");
        final Server server = new Server();
        final HttpConfiguration config = new HttpConfiguration();
        config.addCustomizer(new SecureRequestCustomizer(false));
        final ALPNServerConnectionFactory alpn = new ALPNServerConnectionFactory("h2", "http/1.1");
        alpn.setDefaultProtocol("http/1.1");
        final ServerConnector connector = new ServerConnector(server, new SslConnectionFactory(ssl, alpn.getProtocol()), alpn,
                new HTTP2ServerConnectionFactory(config), new HttpConnectionFactory(config));
        connector.setHost("127.0.0.1");
        server.addConnector(connector);
        server.setHandler(new AbstractHandler() {
            @Override
            public void handle(String target, Request base, HttpServletRequest request, HttpServletResponse response) throws IOException {
                response.getWriter().print(request.getProtocol() + " " + target + " " + new String(request.getInputStream().readAllBytes()));
                base.setHandled(true);
            }
        });
        server.start();
        return server;
    }

    @Test
    void anH2ClientGetsAnHttp2AnswerAndFallsBackWhenHttp2IsOff() throws Exception {
        final KeyPair rootKeys = SSLContextFactory.generateKeyPair();
        final X509Certificate root = SSLContextFactory.generateCertificate(new X500Name("CN=Test Root"), rootKeys.getPublic(), null, rootKeys.getPrivate(), true, null);
        SSLContextFactory.setRootCertificate(rootKeys.getPrivate(), root);
        final Server origin = h2Origin(root, rootKeys.getPrivate());
        final ProxyTestSupport.Recorder recorder = new ProxyTestSupport.Recorder();
        final SslInterceptor proxy = new SslInterceptor();
        proxy.addProxyListener(recorder);
        proxy.setEnabled2(true);
        proxy.setHostRules(List.of(new DefaultLocationMatch(new Location("localhost"))), List.of());
        proxy.start(0);
        try {
            final KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("root", root);
            final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            tmf.init(trust);
            final SSLContext context = SSLContext.getInstance("TLS");
            context.init(null, tmf.getTrustManagers(), null);
            final String url = "https://localhost:" + ((ServerConnector) origin.getConnectors()[0]).getLocalPort();

            final HttpResponse<String> h2 = client(context, proxy).send(HttpRequest.newBuilder(URI.create(url + "/two"))
                    .POST(HttpRequest.BodyPublishers.ofString("body")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(HttpClient.Version.HTTP_2, h2.version());
            assertEquals("HTTP/2.0 /two body", h2.body());
            ProxyTestSupport.await(() -> recorder.completed.stream().anyMatch(e -> "/two".equals(e.getPath())));
            final ProxyEvent event = recorder.completed.stream().filter(e -> "/two".equals(e.getPath())).findFirst().orElseThrow();
            assertEquals("HTTP/2.0", event.getProtocolVersion());
            assertEquals("POST", event.getMethod());

            proxy.setEnabled(false);
            final HttpResponse<String> h1 = client(context, proxy).send(HttpRequest.newBuilder(URI.create(url + "/one")).POST(HttpRequest.BodyPublishers.ofString("b1")).build(), HttpResponse.BodyHandlers.ofString());
            assertEquals(HttpClient.Version.HTTP_1_1, h1.version());
            assertEquals("HTTP/1.1 /one b1", h1.body());
        } finally {
            proxy.stop();
            origin.stop();
        }
    }

    private static HttpClient client(SSLContext context, SslInterceptor proxy) {
        return HttpClient.newBuilder().version(HttpClient.Version.HTTP_2).sslContext(context)
                .proxy(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort()))).build();
    }
}
