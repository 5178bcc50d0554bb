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
import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.AfterEach;
import org.junit.jupiter.api.BeforeEach;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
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

    @TempDir
    File dir;
    private CharlesContext context;

    @BeforeEach
    void context() throws Exception {
        System.setProperty("charles.config", new File(dir, "charles.config").getPath());
        System.setProperty("CHARLES_SECURE_STORE_PASSWORD", "secret");
        context = new CharlesContext();
        context.setSSLManager(new SslManager(new File(dir, "data"), new EnvPasswordAuthenticator()));
    }

    @AfterEach
    void clear() {
        System.clearProperty("charles.config");
        System.clearProperty("CHARLES_SECURE_STORE_PASSWORD");
    }

    private boolean run(Command command) throws Exception {
        command.setContext(context);
        return command.execute();
    }

    private static String pem(String type, byte[] der) {
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type + "-----\n";
    }

    private List<ClientSSLCertificate> certificates() {
        return context.getConfiguration().getClientSSLCertificatesConfiguration().getCertificates();
    }

    @Test
    void clientCertificatesAreAddedListedSwitchedAndRemovedInTheStore() throws Exception {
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
        Files.writeString(keyPem.toPath(), pem("PRIVATE KEY", keys.getPrivate().getEncoded()));

        assertThrows(NoCertificateStoreCommandException.class, () -> run(new SSLClientCertificateCommand(new String[] {"add", "a.test:443", p12.getPath(), "p12pw"})));
        assertTrue(run(new SslStoreCommand(new String[] {"create", "secret"})));
        assertTrue(run(new SSLClientCertificateCommand(new String[] {"add", "a.test:443", p12.getPath(), "p12pw"})));
        assertTrue(run(new SSLClientCertificateCommand(new String[] {"add", "b.test", certPem.getPath(), keyPem.getPath()})));
        assertThrows(InvalidPasswordCommandException.class, () -> run(new SSLClientCertificateCommand(new String[] {"add", "c.test", p12.getPath(), "wrong"})));
        assertThrows(CertificateNotFoundCommandException.class,
                () -> run(new SSLClientCertificateCommand(new String[] {"add", "c.test", new File(dir, "none.p12").getPath(), "p12pw"})));
        assertTrue(run(new SSLClientCertificateCommand(new String[] {"list"})));
        assertEquals(2, certificates().size());

        assertTrue(run(new SSLClientCertificateCommand(new String[] {"disable", "a.test:443"})));
        assertFalse(certificates().get(0).isEnabled());
        assertTrue(run(new SSLClientCertificateCommand(new String[] {"enable", "a.test:443"})));
        assertTrue(certificates().get(0).isEnabled());
        assertTrue(run(new SSLClientCertificateCommand(new String[] {"remove", "b.test"})));
        assertEquals(1, certificates().size());
        assertEquals(1, ConfigurationStore.loadConfiguration().getClientSSLCertificatesConfiguration().getCertificates().size());
        assertTrue(run(new SSLClientCertificateCommand(new String[] {"clear"})));
        assertTrue(certificates().isEmpty());

        assertTrue(run(new SslStoreCommand(new String[] {"delete"})));
        assertEquals(CertificateStore.CertificateStoreState.UNINITIALISED, context.getSSLManager().getCertificateStore().getState());
    }

    @Test
    void theRootCertificateIsExportedAsPemCerAndPkcs12() throws Exception {
        final File pemFile = new File(dir, "root.pem"), cerFile = new File(dir, "root.cer"), p12File = new File(dir, "root.p12");
        assertTrue(run(new SSLCommand(new String[] {"export", pemFile.getPath()})));
        assertTrue(run(new SSLCommand(new String[] {"export", cerFile.getPath()})));
        assertTrue(run(new SSLCommand(new String[] {"export", p12File.getPath(), "pw"})));
        final CertificateFactory factory = CertificateFactory.getInstance("X.509");
        final Certificate fromPem, fromCer;
        try (FileInputStream pem = new FileInputStream(pemFile); FileInputStream cer = new FileInputStream(cerFile)) {
            fromPem = factory.generateCertificate(pem);
            fromCer = factory.generateCertificate(cer);
        }
        assertEquals(fromPem, fromCer);
        final KeyStore p12 = KeyStore.getInstance("PKCS12");
        try (FileInputStream in = new FileInputStream(p12File)) {
            p12.load(in, "pw".toCharArray());
        }
        assertEquals(fromPem, p12.getCertificate(p12.aliases().nextElement()));
        assertThrows(com.xk72.charles.command.CommandException.class, () -> run(new SSLCommand(new String[] {"export", new File(dir, "root.p12").getPath()})));
    }
}
