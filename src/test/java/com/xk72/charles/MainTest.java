/*
 * Runs the program end to end from a temporary directory. One test starts it headless from a saved
 * configuration and sends plain and HTTPS requests through its proxy. One saves and reloads the
 * configuration and switches between its profiles. One checks which client addresses the proxy
 * accepts. A class-wide temporary directory and two system properties hold the configuration file
 * and the data, so every test saves and loads through the same location; the properties are set
 * before any test and cleared after all of them.
 */
package com.xk72.charles;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.charles.config.CharlesConfiguration;
import com.xk72.charles.lib.IPRange;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.TransactionCollector;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.proxy.ssl.SSLContextFactory;
import com.xk72.proxy.ssl.intercept.ProxyTestSupport;
import org.junit.jupiter.api.AfterAll;
import org.junit.jupiter.api.BeforeAll;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManagerFactory;
import java.io.File;
import java.io.FileInputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.ServerSocket;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;

import static org.junit.jupiter.api.Assertions.*;

class MainTest {

    @TempDir
    static File dir;

    @BeforeAll
    static void places() {
        // The configuration file and the data directory go inside the temporary directory; the
        // damaged-file check in the profile test writes to the path it reads back from this
        // property.
        System.setProperty("charles.config", new File(dir, "charles.config").getPath());
        System.setProperty("charles.data", new File(dir, "data").getPath());
    }

    @AfterAll
    static void clear() {
        // Cleared after the last test so that later test classes in the same JVM do not use the
        // deleted directory.
        System.clearProperty("charles.config");
        System.clearProperty("charles.data");
    }

    /**
     * Binding port 0 makes the OS pick an ephemeral port; the socket is closed before returning so
     * the proxy can bind that number.
     */
    private static int freePort() throws Exception {
        try (ServerSocket socket = new ServerSocket(0)) {
            return socket.getLocalPort();
        }
    }

    @Test
    void theHeadlessStartBindsTheConfiguredPortsAndRecordsWhatItProxies() throws Exception {
        final CharlesConfiguration configuration = new CharlesConfiguration();
        final int port = freePort(), socksPort = freePort();
        configuration.getProxyConfiguration().setPort(port);
        configuration.getProxyConfiguration().setEnableSOCKSProxy(true);
        configuration.getProxyConfiguration().setSOCKSPort(socksPort);
        configuration.getProxyConfiguration().setDecryptSSL(true);
        // Adds localhost as an SSL location; the HTTPS request below names the host localhost
        // rather than an address.
        configuration.getProxyConfiguration().getSSLLocations().add(new DefaultLocationMatch(new Location("localhost")));
        // The ports asserted after start come only from this saved file, so it must be written
        // before Main starts.
        ConfigurationStore.saveConfiguration(configuration);
        final HttpServer origin = ProxyTestSupport.echoOrigin();

        new Main().start(new String[] {"-headless"});
        final ProxyManager proxyManager = CharlesContext.getInstance().getProxyManager();
        try {
            assertEquals(port, proxyManager.getHttpPort());
            assertEquals(socksPort, proxyManager.getSocksPort());
            // Plain HTTP requests reach the origin through the proxy's HTTP port on the loopback
            // address.
            final HttpClient client = HttpClient.newBuilder().proxy(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))).build();
            final String body = client.send(HttpRequest.newBuilder(URI.create("http://127.0.0.1:" + origin.getAddress().getPort() + "/through")).build(),
                    HttpResponse.BodyHandlers.ofString()).body();
            // The echo origin answers with the method, the path and the request body separated by
            // spaces; a GET has no body, so the text ends in a space.
            assertEquals("GET /through ", body);
            final TransactionCollector collector = new TransactionCollector();
            // Polls until the recording session reports a count above two, and only then collects
            // transactions, so the path check does not race the recording.
            ProxyTestSupport.await(() -> proxyManager.getRecordingSession().getCount() > 2);
            collector.collectNodes(new ModelNode[] {proxyManager.getRecordingSession()});
            assertEquals("/through", collector.getTransactions().get(0).getPath());

            // The origin's certificate is signed by the root too; the client trusts only the root
            // that the SslManager exported.
            final HttpsServer secure = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
            secure.setHttpsConfigurator(new HttpsConfigurator(SSLContextFactory.createContext("localhost")));
            secure.createContext("/", exchange -> {
                // The length given must equal the bytes written: "secret" is six bytes.
                exchange.sendResponseHeaders(200, 6);
                exchange.getResponseBody().write("secret".getBytes());
                exchange.close();
            });
            secure.start();
            try (FileInputStream pem = new FileInputStream(CharlesContext.getInstance().getSSLManager().getRootCertificatePemFile())) {
                final KeyStore trust = KeyStore.getInstance("PKCS12");
                // load(null, null) sets up an empty key store, which is needed before any entry
                // can be set.
                trust.load(null, null);
                // The exported root is the only entry, so the trust managers built from it accept
                // a chain only if it leads to that root.
                trust.setCertificateEntry("root", CertificateFactory.getInstance("X.509").generateCertificate(pem));
                final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
                tmf.init(trust);
                final SSLContext trusting = SSLContext.getInstance("TLS");
                trusting.init(null, tmf.getTrustManagers(), null);
                final HttpClient httpsClient = HttpClient.newBuilder().sslContext(trusting)
                        .proxy(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), port))).build();
                // localhost matches both the SSL location configured above and the name the
                // origin's context was created for, so the host name checks can pass.
                assertEquals("secret", httpsClient.send(HttpRequest.newBuilder(URI.create("https://localhost:" + secure.getAddress().getPort() + "/")).build(),
                        HttpResponse.BodyHandlers.ofString()).body());
            } finally {
                // The HTTPS origin is stopped in its own finally block, so it closes even when the
                // trust setup or the request fails.
                secure.stop(0);
            }
        } finally {
            // The proxy and the echo origin are stopped whatever the outcome, which frees the
            // saved ports.
            proxyManager.stop();
            origin.stop(0);
        }
    }

    @Test
    void theConfigurationAndItsProfilesAreSavedAndRead() throws Exception {
        final CharlesConfiguration configuration = new CharlesConfiguration();
        // Non-default values, so a successful read cannot be mistaken for defaults.
        configuration.getProxyConfiguration().setPort(9100);
        configuration.getProxyConfiguration().setDecryptSSL(true);
        configuration.getAccessControlConfiguration().getIpRanges().add(new IPRange("10.0.0.0/8"));
        ConfigurationStore.saveConfiguration(configuration);
        final CharlesConfiguration read = ConfigurationStore.loadConfiguration();
        assertEquals(9100, read.getProxyConfiguration().getPort());
        assertTrue(read.getProxyConfiguration().isDecryptSSL());
        assertTrue(read.getAccessControlConfiguration().getIpRanges().get(0).match(InetAddress.getByName("10.1.2.3")));

        final CharlesContext context = new CharlesContext();
        context.setConfiguration(read);
        // The new profile stores the current settings, port 9100.
        context.createProfile("Work Place");
        assertTrue(context.getProfiles().contains("Work Place"));
        read.getProxyConfiguration().setPort(9200);
        // The port was changed to 9200 first; restoring Work Place brings back 9100.
        context.restoreProfile("Work Place");
        assertEquals(9100, read.getProxyConfiguration().getPort());
        // Switching back returns 9200, so leaving default for Work Place kept default's current
        // settings rather than discarding them.
        context.restoreProfile("default");
        assertEquals(9200, read.getProxyConfiguration().getPort(), "the profile left keeps what it had");
        context.renameProfile("Work Place", "Home");
        context.deleteProfile("Home");
        assertEquals(java.util.List.of("default"), context.getProfiles());

        // Overwrites the file named by charles.config with text that is not well-formed; loading
        // then falls back to a default configuration whose port is 8888.
        Files.writeString(new File(System.getProperty("charles.config")).toPath(), "<damaged");
        assertEquals(8888, ConfigurationStore.loadConfiguration().getProxyConfiguration().getPort());
    }

    @Test
    void onlyAddressesInsideTheAccessControlRangesMayConnect() throws Exception {
        final CharlesContext context = new CharlesContext();
        context.getConfiguration().getAccessControlConfiguration().getIpRanges().add(new IPRange("192.168.1.0/24"));
        context.getConfiguration().getAccessControlConfiguration().setWarn(false);
        final ProxyManager proxyManager = new ProxyManager(context);
        // Loads the ranges from the context's configuration into the manager, after the range has
        // been added, so the checks below see it.
        proxyManager.reloadAccessControl();
        assertTrue(proxyManager.accepts(InetAddress.getByName("192.168.1.77")));
        assertTrue(proxyManager.accepts(InetAddress.getLoopbackAddress()));
        assertFalse(proxyManager.accepts(InetAddress.getByName("192.168.2.1")));
    }
}
