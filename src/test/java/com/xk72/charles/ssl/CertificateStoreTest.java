/*
 * Checks CertificateStore's lock states and its storage of client certificates loaded from PKCS#12
 * files and PEM text. The first test drives one store file through uninitialised, created, locked
 * and deleted. It opens separate store objects on the same file to see how each password or
 * authenticator is treated. The second test loads one certificate each way and adds both to a new
 * store. It then reopens the file with the store password and reads both back by alias.
 */
package com.xk72.charles.ssl;

import com.xk72.certificate.ActualCertificate;
import com.xk72.charles.security.Password;
import com.xk72.charles.security.PasswordAuthenticator;
import com.xk72.proxy.ssl.SSLContextFactory;
import org.bouncycastle.asn1.x500.X500Name;
import org.junit.jupiter.api.Test;
import org.junit.jupiter.api.io.TempDir;

import java.io.ByteArrayInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;
import java.util.Base64;
import java.util.Collection;

import static org.junit.jupiter.api.Assertions.*;

class CertificateStoreTest {

    /**
     * Self-signed: the same key pair supplies both the subject key and the signing key.
     */
    private static X509Certificate selfSigned(KeyPair keyPair, String name) throws Exception {
        return SSLContextFactory.generateCertificate(new X500Name("CN=" + name), keyPair.getPublic(), null, keyPair.getPrivate(), true, null);
    }

    private static String pem(String type, byte[] der) {
        // Java's MIME encoder breaks the Base64 into lines of at most 76 characters, as PEM text
        // expects.
        return "-----BEGIN " + type + "-----\n" + Base64.getMimeEncoder().encodeToString(der) + "\n-----END " + type + "-----\n";
    }

    @Test
    void storeUnlocksWithItsPasswordOnly(@TempDir File dir) throws Exception {
        final File file = new File(dir, "store.p12");
        // The file does not exist yet, so the state is UNINITIALISED whatever password is given,
        // and unlock refuses.
        final CertificateStore created = new CertificateStore(file, new Password("wrong".toCharArray()));
        assertEquals(CertificateStore.CertificateStoreState.UNINITIALISED, created.getState());
        assertThrows(CertificateStoreUninitialisedException.class, created::unlock);
        // create takes its own password, so the file is locked with "right" even though this
        // object was built with "wrong". The object ends up UNLOCKED.
        created.create("right".toCharArray());
        assertEquals(CertificateStore.CertificateStoreState.UNLOCKED, created.getState());

        // A new object on the existing file starts LOCKED, and its "wrong" password makes unlock
        // fail with a password error.
        final CertificateStore wrong = new CertificateStore(file, new Password("wrong".toCharArray()));
        assertEquals(CertificateStore.CertificateStoreState.LOCKED, wrong.getState());
        assertThrows(CertificateStorePasswordException.class, wrong::unlock);
        // An authenticator that returns no credentials on every request leaves nothing to try.
        // unlock reports this as CertificateStoreLockedException rather than a password error.
        final CertificateStore none = new CertificateStore(file, new PasswordAuthenticator() {
            public com.xk72.charles.security.PasswordCredentials requestPassword(String p, Mode m, int f, com.xk72.charles.security.PasswordPrompt prompt) {
                return null;
            }

            public boolean supportsMode(Mode mode) {
                return true;
            }
        });
        assertThrows(CertificateStoreLockedException.class, none::unlock);

        // delete removes the file, returning the state to UNINITIALISED.
        created.delete();
        assertEquals(CertificateStore.CertificateStoreState.UNINITIALISED, created.getState());
    }

    @Test
    void storeHoldsPkcs12AndPemCertificates(@TempDir File dir) throws Exception {
        final KeyPair p12Key = SSLContextFactory.generateKeyPair();
        final X509Certificate p12Cert = selfSigned(p12Key, "p12 client");
        final KeyStore p12 = KeyStore.getInstance("PKCS12");
        p12.load(null, null);
        // The key entry uses the same password as the file, and the loader is given that one
        // password.
        p12.setKeyEntry("client", p12Key.getPrivate(), "filepw".toCharArray(), new Certificate[] {p12Cert});
        final File p12File = new File(dir, "client.p12");
        try (FileOutputStream out = new FileOutputStream(p12File)) {
            p12.store(out, "filepw".toCharArray());
        }
        final Collection<ActualCertificate> fromP12 = new ClientCertificateLoader(new Password("filepw".toCharArray())).loadCertificates(p12File, "test");
        // The same file with a wrong password fails as a PKCS12 loading error.
        assertThrows(PKCS12CertificateLoaderException.class, () -> new ClientCertificateLoader(new Password("bad".toCharArray())).loadCertificates(p12File, "test"));

        final KeyPair pemKey = SSLContextFactory.generateKeyPair();
        final X509Certificate pemCert = selfSigned(pemKey, "pem client");
        // The certificate is parsed from PEM text. The private key is read from a second PEM block
        // holding its PKCS#8 encoding, which is what getEncoded returns for a private key.
        final X509Certificate[] certificates = ContentRange.readCertificates(new ByteArrayInputStream(pem("CERTIFICATE", pemCert.getEncoded()).getBytes(StandardCharsets.US_ASCII)));
        final ActualCertificate fromPem = new ActualCertificate("imported", certificates[0],
                ContentRange.parsePrivateKey(pem("PRIVATE KEY", pemKey.getPrivate().getEncoded()), "RSA"), certificates);

        final File file = new File(dir, "store.p12");
        final CertificateStore store = new CertificateStore(file, new Password("storepw".toCharArray()));
        store.create("storepw".toCharArray());
        // addCertificate returns the stored entry, and its alias is the key for later lookups.
        final String p12Alias = store.addCertificate(fromP12.iterator().next()).getAlias();
        final ActualCertificate storedPem = store.addCertificate(fromPem);
        // The name for the PEM entry comes from its subject common name.
        assertEquals("pem client", new CertificateConfiguration(storedPem).getName());

        // Reopened from disk with the same password and without an explicit unlock, which shows
        // that both entries were written to the file.
        final CertificateStore reopened = new CertificateStore(file, new Password("storepw".toCharArray()));
        assertEquals(p12Cert, reopened.getCertificate(p12Alias).getCertificate());
        assertEquals(pemKey.getPrivate(), reopened.getCertificate(storedPem.getAlias()).getKey());
        reopened.removeCertificate(p12Alias);
        // After removal, looking up the alias throws rather than returning null.
        assertThrows(CertificateStoreException.class, () -> reopened.getCertificate(p12Alias));
    }
}
