/*
 * Drives the SSL certificate-store, client-certificate and root-export commands as a user would,
 * each test on a fresh context whose configuration file and data folder sit in a temporary
 * directory. Every command goes through one helper that binds it to that context before running
 * it, and assertions read the results back from the context, the saved configuration or the
 * exported files. One test also runs a real HTTPS origin that demands a client certificate behind
 * the SSL interceptor, to show the enable and disable commands change what reaches the origin.
 */
package com.xk72.charles;

import com.xk72.charles.command.CertificateNotFoundCommandException;
import com.xk72.charles.command.Command;
import com.xk72.charles.command.InvalidPasswordCommandException;
import com.xk72.charles.command.NoCertificateStoreCommandException;
import com.xk72.charles.command.SSLClientCertificateCommand;
import com.xk72.charles.command.SSLCommand;
import com.xk72.charles.command.SslStoreCommand;
import com.xk72.charles.config.ClientSSLCertificatesConfiguration.ClientSSLCertificate;
import com.xk72.charles.ssl.CertificateStore;
import com.xk72.charles.ssl.SslManager;
import com.xk72.proxy.ssl.SSLContextFactory;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsParameters;
import com.sun.net.httpserver.HttpsServer;
import com.xk72.common.net.DefaultLocationMatch;
import com.xk72.common.net.Location;
import com.xk72.proxy.ssl.intercept.SslInterceptor;
import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.TrustManagerFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.ProxySelector;
import java.net.URI;
import java.net.http.HttpClient;
import java.net.http.HttpRequest;
import java.net.http.HttpResponse;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.List;

import static org.junit.jupiter.api.Assertions.*;

class CommandsTest {

    /**
     * JUnit gives each test its own empty directory, so stores and configuration never carry over
     * between tests.
     */
    @TempDir
    File dir;
    private CharlesContext context;

    @BeforeEach
    void context() throws Exception {
        // The properties are set before the context and SSL manager are built, pointing the
        // configuration at the temporary directory and holding the same password the tests pass to
        // the store's create command.
        System.setProperty("charles.config", new File(dir, "charles.config").getPath());
        System.setProperty("CHARLES_SECURE_STORE_PASSWORD", "secret");
        context = new CharlesContext();
        context.setSSLManager(new SslManager(new File(dir, "data"), new EnvPasswordAuthenticator()));
    }

    @AfterEach
    void clear() {
        // System properties are JVM-wide, so they are removed to keep them from reaching other
        // test classes.
        System.clearProperty("charles.config");
        System.clearProperty("CHARLES_SECURE_STORE_PASSWORD");
    }

    private boolean run(Command command) throws Exception {
        // The context is set before execute so the command acts on this test's SSL manager and
        // configuration.
        command.setContext(context);
        return command.execute();
    }

    private static String pem(String type, byte[] der) {
        // Wraps DER bytes in PEM armour; the MIME encoder breaks the base64 into 76-character
        // lines with CRLF.
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type + "-----\n";
    }

    private List<ClientSSLCertificate> certificates() {
        // Read through the context's configuration, as opposed to the copy reloaded from the file
        // further down.
        return context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates();
    }

    @Test
    void clientCertificatesAreAddedListedSwitchedAndRemovedInTheStore() throws Exception {
        // A self-signed client certificate and key, stored twice: as a PKCS12 file under password
        // p12pw and as a PEM certificate and key pair.
        final KeyPair keys = SSLContextFactory.generateKeyPair();
        final X509Certificate certificate = SSLContextFactory.generateCertificate(new X500Name("CN=client"), keys.getPublic(), null, keys.getPrivate(), true, null);
        final File p12 = new File(dir, "client.p12");
        final KeyStore store = KeyStore.getInstance("PKCS12");
        store.load(null, null);
        store.setKeyEntry("client", keys.getPrivate(), "p12pw".toCharArray(), new Certificate[] {certificate});
        try (FileOutputStream out = new FileOutputStream(p12)) {
            store.store(out, "p12pw".toCharArray());
        }
        final File certPem = new File(dir, "cert.pem"), keyPem = new File(dir, "key.pem");
        Files.writeString(certPem.toPath(), pem("CERTIFICATE", certificate.getEncoded()));
        // getEncoded on a private key gives PKCS#8, matching the PRIVATE KEY label.
        Files.writeString(keyPem.toPath(), pem("PRIVATE KEY", keys.getPrivate().getEncoded()));

        // Adding before any store exists fails with NoCertificateStoreCommandException; the store
        // is then created with the password from setup.
        assertThrows(NoCertificateStoreCommandException.class, () -> run(new SSLClientCertificateCommand(new String[] {"add", "a.test:443", p12.getPath(), "p12pw"})));
        assertTrue(run(new SslStoreCommand(new String[] {"create", "secret"})));
        assertTrue(run(new SSLClientCertificateCommand(new String[] {"add", "a.test:443", p12.getPath(), "p12pw"})));
        // The PEM form takes certificate and key paths instead of a file and password, and its
        // host has no port.
        assertTrue(run(new SSLClientCertificateCommand(new String[] {"add", "b.test", certPem.getPath(), keyPem.getPath()})));
        // The two failing adds, a wrong password and a missing file, leave the list unchanged,
        // hence two entries below.
        assertThrows(InvalidPasswordCommandException.class, () -> run(new SSLClientCertificateCommand(new String[] {"add", "c.test", p12.getPath(), "wrong"})));
        assertThrows(CertificateNotFoundCommandException.class,
                () -> run(new SSLClientCertificateCommand(new String[] {"add", "c.test", new File(dir, "none.p12").getPath(), "p12pw"})));
        assertTrue(run(new SSLClientCertificateCommand(new String[] {"list"})));
        assertEquals(2, certificates().size());

        assertTrue(run(new SSLClientCertificateCommand(new String[] {"disable", "a.test:443"})));
        // Index zero is a.test:443, the first added, so the list keeps insertion order.
        assertFalse(certificates().get(0).isEnabled());
        assertTrue(run(new SSLClientCertificateCommand(new String[] {"enable", "a.test:443"})));
        assertTrue(certificates().get(0).isEnabled());
        assertTrue(run(new SSLClientCertificateCommand(new String[] {"remove", "b.test"})));
        assertEquals(1, certificates().size());
        // Reloading from the configuration file shows the removal was saved, not only changed in
        // memory.
        assertEquals(1, ConfigurationStore.loadConfiguration().getClientSSLCertificatesConfiguration().getCertificates().size());
        assertTrue(run(new SSLClientCertificateCommand(new String[] {"clear"})));
        assertTrue(certificates().isEmpty());

        assertTrue(run(new SslStoreCommand(new String[] {"delete"})));
        assertEquals(CertificateStore.CertificateStoreState.UNINITIALISED, context.getSSLManager().getCertificateStore().getState());
    }

    @Test
    void aConfiguredClientCertificateIsPresentedToAnOriginThatAsksForOne() throws Exception {
        final KeyPair rootKeys = SSLContextFactory.generateKeyPair();
        final X509Certificate root = SSLContextFactory.generateCertificate(new X500Name("CN=Test Root"), rootKeys.getPublic(), null, rootKeys.getPrivate(), true, null);
        // A test root is made and installed on SSLContextFactory, which is shared by the whole
        // JVM, together with the client-certificate installer; the handler is reset in the finally
        // block.
        SSLContextFactory.setRootCertificate(rootKeys.getPrivate(), root);
        SSLContextFactory.setCertificateHandler(new com.xk72.charles.ssl.ClientCertificateInstaller());
        final KeyPair clientKeys = SSLContextFactory.generateKeyPair();
        final X509Certificate client = SSLContextFactory.generateCertificate(new X500Name("CN=client"), clientKeys.getPublic(), null, clientKeys.getPrivate(), true, null);
        final File p12 = new File(dir, "client.p12");
        final KeyStore clientStore = KeyStore.getInstance("PKCS12");
        clientStore.load(null, null);
        clientStore.setKeyEntry("client", clientKeys.getPrivate(), "pw".toCharArray(), new Certificate[] {client});
        try (FileOutputStream out = new FileOutputStream(p12)) {
            clientStore.store(out, "pw".toCharArray());
        }

        // An origin whose certificate the proxy trusts, and which trusts only that client.
        final KeyPair originKeys = SSLContextFactory.generateKeyPair();
        final KeyStore originStore = KeyStore.getInstance("PKCS12");
        originStore.load(null, null);
        // The origin's key entry holds a localhost certificate signed by the root plus the root
        // itself, so a client trusting the root can verify it.
        originStore.setKeyEntry("origin", originKeys.getPrivate(), "pw".toCharArray(), new Certificate[] {
                SSLContextFactory.generateCertificate(new X500Name("CN=localhost"), originKeys.getPublic(), root, rootKeys.getPrivate(), false, "localhost"), root});
        // The client certificate as a trusted entry lets the origin accept it when it is
        // presented.
        originStore.setCertificateEntry("client", client);
        final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
        kmf.init(originStore, "pw".toCharArray());
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(originStore);
        final SSLContext originContext = SSLContext.getInstance("TLS");
        originContext.init(kmf.getKeyManagers(), tmf.getTrustManagers(), null);
        // Port 0 on loopback lets the system choose a free port, read back below from getAddress.
        final HttpsServer origin = HttpsServer.create(new InetSocketAddress(InetAddress.getLoopbackAddress(), 0), 0);
        origin.setHttpsConfigurator(new HttpsConfigurator(originContext) {
            @Override
            public void configure(HttpsParameters params) {
                final SSLParameters parameters = originContext.getDefaultSSLParameters();
                // Requiring client authentication makes the handshake fail when no certificate is
                // offered.
                parameters.setNeedClientAuth(true);
                params.setSSLParameters(parameters);
            }
        });
        origin.createContext("/", exchange -> {
            // The length 2 matches the two bytes of "ok".
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("ok".getBytes());
            exchange.close();
        });
        origin.start();
        final SslInterceptor proxy = new SslInterceptor();
        proxy.setEnabled2(true);
        proxy.setHostRules(List.of(new DefaultLocationMatch(new Location("localhost"))), List.of());
        // Like the origin, the proxy listens on a system-chosen port, read with getLocalPort.
        proxy.start(0);
        try {
            // The host includes the origin's port, so the certificate is registered for exactly
            // the address the request goes to.
            final String host = "localhost:" + origin.getAddress().getPort();
            assertTrue(run(new SslStoreCommand(new String[] {"create", "secret"})));
            assertTrue(run(new SSLClientCertificateCommand(new String[] {"add", host, p12.getPath(), "pw"})));
            // The client trusts only the test root, the one given to SSLContextFactory, so it
            // accepts a certificate only if it chains to that root.
            final KeyStore trust = KeyStore.getInstance("PKCS12");
            trust.load(null, null);
            trust.setCertificateEntry("root", root);
            final TrustManagerFactory clientTrust = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            clientTrust.init(trust);
            final SSLContext trusting = SSLContext.getInstance("TLS");
            trusting.init(null, clientTrust.getTrustManagers(), null);
            final HttpRequest request = HttpRequest.newBuilder(URI.create("https://" + host + "/")).build();

            // The certificate is disabled first, so the same registration is tested both ways.
            assertTrue(run(new SSLClientCertificateCommand(new String[] {"disable", host})));
            final HttpClient withoutCertificate = HttpClient.newBuilder().sslContext(trusting)
                    .proxy(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort()))).build();
            // The proxy's TLS to the origin fails: the client gets an error page or a closed connection.
            String refused;
            // Either outcome counts as refused: an error body or an IOException turned into text;
            // both differ from "ok".
            try {
                refused = withoutCertificate.send(request, HttpResponse.BodyHandlers.ofString()).body();
            } catch (java.io.IOException e) {
                refused = e.toString();
            }
            assertNotEquals("ok", refused);
            assertTrue(run(new SSLClientCertificateCommand(new String[] {"enable", host})));
            // A new client is built so no connection from the refused attempt is reused.
            final HttpClient withCertificate = HttpClient.newBuilder().sslContext(trusting)
                    .proxy(ProxySelector.of(new InetSocketAddress(InetAddress.getLoopbackAddress(), proxy.getLocalPort()))).build();
            assertEquals("ok", withCertificate.send(request, HttpResponse.BodyHandlers.ofString()).body());
        } finally {
            // Stops both servers and resets the JVM-wide certificate handler so later tests start
            // without it.
            proxy.stop();
            origin.stop(0);
            SSLContextFactory.setCertificateHandler(null);
        }
    }

    @Test
    void theRootCertificateIsExportedAsPemCerAndPkcs12() throws Exception {
        final File pemFile = new File(dir, "root.pem"), cerFile = new File(dir, "root.cer"), p12File = new File(dir, "root.p12");
        // The same command writes three files, told apart only by extension, with a password given
        // only for the .p12.
        assertTrue(run(new SSLCommand(new String[] {"export", pemFile.getPath()})));
        assertTrue(run(new SSLCommand(new String[] {"export", cerFile.getPath()})));
        assertTrue(run(new SSLCommand(new String[] {"export", p12File.getPath(), "pw"})));
        final CertificateFactory factory = CertificateFactory.getInstance("X.509");
        final Certificate fromPem, fromCer;
        try (FileInputStream pem = new FileInputStream(pemFile); FileInputStream cer = new FileInputStream(cerFile)) {
            fromPem = factory.generateCertificate(pem);
            fromCer = factory.generateCertificate(cer);
        }
        // PEM and DER files parse to the same certificate, so both hold the same root.
        assertEquals(fromPem, fromCer);
        final KeyStore p12 = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(p12File)) {
            p12.load(in, "pw".toCharArray());
        }
        // The PKCS12 file, opened with its password, holds that certificate under its first alias.
        assertEquals(fromPem, p12.getCertificate(p12.aliases().nextElement()));
        // Exporting to the .p12 path without a password argument fails with a CommandException.
        assertThrows(com.xk72.charles.command.CommandException.class, () -> run(new SSLCommand(new String[] {"export", new File(dir, "root.p12").getPath()})));
    }
}
