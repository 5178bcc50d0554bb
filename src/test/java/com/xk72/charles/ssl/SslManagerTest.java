/*
 * Checks that SslManager creates a root certificate authority in its data directory, keeps it
 * across restarts, exports it, and replaces it on reset. It also checks that host certificates
 * made through SSLContextFactory are issued by that root. The second test runs a real TLS
 * handshake on loopback with a client that trusts only the root. It then inspects the server's
 * leaf certificate and sends one byte through.
 */
package com.xk72.charles.ssl;

import com.xk72.charles.security.Password;
import com.xk72.proxy.ssl.SSLContextFactory;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLServerSocket;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.TrustManagerFactory;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.InetAddress;
import java.security.KeyStore;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.util.List;
import java.util.concurrent.CompletableFuture;

import static org.junit.jupiter.api.Assertions.*;

class SslManagerTest {

    private static X509Certificate read(File file) throws Exception {
        try (InputStream in = new FileInputStream(file)) {
            // The X.509 factory accepts DER or PEM text, so this one helper reads both the .pem
            // and .cer exports.
            return (X509Certificate) CertificateFactory.getInstance("X.509").generateCertificate(in);
        }
    }

    @Test
    void rootCertificateIsKeptAndExportsInEveryForm(@TempDir File data) throws Exception {
        final SslManager first = new SslManager(data, new Password("x".toCharArray()));
        final X509Certificate root = read(first.getRootCertificatePemFile());
        assertEquals(root, read(first.getRootCertificateCerFile()));
        // getBasicConstraints returns -1 for a certificate that is not a CA, so any value of 0 or
        // more means CA.
        assertTrue(root.getBasicConstraints() >= 0, "a certificate authority");

        // A second manager on the same directory must load the existing root rather than make a
        // new one.
        final SslManager second = new SslManager(data, new Password("x".toCharArray()));
        assertEquals(root, read(second.getRootCertificatePemFile()), "the next start keeps the root");

        final File p12 = new File(data, "export.p12");
        assertTrue(second.exportRootCertificate("secret".toCharArray(), p12));
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(p12)) {
            keyStore.load(in, "secret".toCharArray());
        }
        // Reads only the first alias in the exported store.
        final String alias = keyStore.aliases().nextElement();
        assertEquals(root, keyStore.getCertificate(alias));
        assertNotNull(keyStore.getKey(alias, "secret".toCharArray()));

        // resetCertificate replaces the root, so afterwards the PEM file holds a different
        // certificate.
        second.resetCertificate();
        assertNotEquals(root, read(second.getRootCertificatePemFile()));
    }

    @Test
    void hostCertificateIsSignedByTheRootAndTrustedThroughIt(@TempDir File data) throws Exception {
        // The checks below show that SSLContextFactory.createContext issues host certificates
        // under this manager's root.
        final SslManager manager = new SslManager(data, new Password("x".toCharArray()));
        final X509Certificate root = read(manager.getRootCertificatePemFile());

        final KeyStore trust = KeyStore.getInstance("PKCS12");
        trust.load(null, null);
        trust.setCertificateEntry("root", root);
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        tmf.init(trust);
        final SSLContext client = SSLContext.getInstance("TLS");
        client.init(null, tmf.getTrustManagers(), null);

        try (SSLServerSocket server = (SSLServerSocket) SSLContextFactory.createContext("localhost").getServerSocketFactory()
                .createServerSocket(0, 1, InetAddress.getLoopbackAddress())) {
            // Accepts one connection and returns the first byte read, or -1 on any failure, so a
            // failed server shows up as a value mismatch.
            final CompletableFuture<Integer> served = CompletableFuture.supplyAsync(() -> {
                try (SSLSocket socket = (SSLSocket) server.accept()) {
                    return socket.getInputStream().read();
                } catch (Exception e) {
                    return -1;
                }
            });
            try (SSLSocket socket = (SSLSocket) client.getSocketFactory().createSocket("localhost", server.getLocalPort())) {
                // startHandshake runs the handshake now, so the peer certificates are ready to
                // read.
                socket.startHandshake();
                final X509Certificate leaf = (X509Certificate) socket.getSession().getPeerCertificates()[0];
                assertEquals("CN=localhost", leaf.getSubjectX500Principal().getName());
                // The leaf names the root as its issuer, and its signature checks out with the
                // root's public key; verify throws if it does not.
                assertEquals(root.getSubjectX500Principal(), leaf.getIssuerX500Principal());
                leaf.verify(root.getPublicKey());
                // Java returns each subject alternative name as a two-item list of type and value,
                // and type 2 is a DNS name.
                assertEquals(List.of(2, "localhost"), leaf.getSubjectAlternativeNames().iterator().next());
                socket.getOutputStream().write(42);
            }
            // Proves application data passes after the handshake: the byte the client wrote is the
            // one the server read.
            assertEquals(42, served.get());
        }
    }
}
