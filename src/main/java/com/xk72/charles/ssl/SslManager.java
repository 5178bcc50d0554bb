/*
 * Keeps the root certificate authority that SSLContextFactory is given as its root key and
 * certificate, and hands out the secure certificate store and PKCS#12 loaders. The constructor
 * first tries to open the PKCS#12 file in the "ca" subdirectory with the password derived by
 * SSLContextFactory. Only when that file is absent does it make a new key pair and certificate and
 * write them out as PKCS#12, DER and PEM. Every path that sets the root goes through
 * setRootCertificate, so the fields and the factory hold the same pair.
 */
package com.xk72.charles.ssl;

import com.xk72.charles.security.PasswordAuthenticator;
import com.xk72.proxy.ssl.SSLContextFactory;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.operator.OperatorCreationException;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.Writer;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyStore;
import java.security.KeyStoreException;
import java.security.NoSuchAlgorithmException;
import java.security.PrivateKey;
import java.security.UnrecoverableKeyException;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.text.SimpleDateFormat;
import java.util.Base64;
import java.util.Date;

/**
 * The SSL side of the program: the root certificate that signs the certificates made for SSL
 * proxying, made on first use and kept in the data directory with its PEM and DER forms, the
 * secure store of client certificates, and the loader of PKCS#12 files.
 */
public final class SslManager {

    private static final String ROOT_ALIAS = "root";

    private final File directory;
    private final PasswordAuthenticator authenticator;
    private final CertificateStore certificateStore;
    private PrivateKey rootKey;
    private X509Certificate rootCertificate;

    public SslManager(File dataDirectory, PasswordAuthenticator authenticator) throws IOException, GeneralSecurityException {
        this.directory = new File(dataDirectory, "ca");
        this.authenticator = authenticator;
        // The certificate store file sits in the data directory itself, not in the "ca"
        // subdirectory.
        this.certificateStore = new CertificateStore(new File(dataDirectory, "certificate-store.p12"), authenticator);
        // A root file that exists but fails to open throws out of the constructor rather than
        // being replaced by a new root.
        if (!loadRootCertificate()) {
            createRootCertificate();
        }
    }

    private File getRootKeyStoreFile() {
        return new File(directory, "root-ca.p12");
    }

    public File getRootCertificatePemFile() {
        return new File(directory, "root-ca.pem");
    }

    public File getRootCertificateCerFile() {
        return new File(directory, "root-ca.cer");
    }

    public CertificateStore getCertificateStore() {
        return certificateStore;
    }

    public ClientCertificateLoader getPkcs12Loader() {
        return new ClientCertificateLoader(authenticator);
    }

    private boolean loadRootCertificate() throws IOException, GeneralSecurityException {
        final File file = getRootKeyStoreFile();
        if (!file.exists()) {
            return false;
        }
        // This must be the same derived password that createRootCertificate writes with, or the
        // store and its key entry cannot be opened.
        final char[] password = SSLContextFactory.getDerivedPasswordString().toCharArray();
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        try (InputStream in = new FileInputStream(file)) {
            keyStore.load(in, password);
        }
        setRootCertificate((PrivateKey) keyStore.getKey(ROOT_ALIAS, password), (X509Certificate) keyStore.getCertificate(ROOT_ALIAS));
        return true;
    }

    private void createRootCertificate() throws IOException, GeneralSecurityException {
        final KeyPair keyPair = SSLContextFactory.generateKeyPair();
        // The creation time in the common name gives each newly made root, including one made by
        // resetCertificate, a different subject.
        final String name = "CN=HTTP Debugging Proxy CA " + new SimpleDateFormat("yyyy-MM-dd HH:mm:ss").format(new Date())
                + ", OU=Generated on this computer, O=HTTP Debugging Proxy";
        final X509Certificate certificate;
        try {
            // The public and private keys passed here both come from the new pair.
            certificate = SSLContextFactory.generateCertificate(new X500Name(name), keyPair.getPublic(), null, keyPair.getPrivate(), true, null);
        } catch (OperatorCreationException e) {
            // Wrapped so callers only deal with the GeneralSecurityException the method declares.
            throw new GeneralSecurityException(e);
        }
        directory.mkdirs();
        writeKeyStore(getRootKeyStoreFile(), keyPair.getPrivate(), certificate, SSLContextFactory.getDerivedPasswordString().toCharArray());
        Files.write(getRootCertificateCerFile().toPath(), certificate.getEncoded());
        try (Writer out = Files.newBufferedWriter(getRootCertificatePemFile().toPath(), StandardCharsets.US_ASCII)) {
            out.write("-----BEGIN CERTIFICATE-----\n");
            // The MIME encoder breaks the Base64 into 64-character lines joined by "\n", with no
            // separator after the last line, hence the "\n" before the END marker; a 1000-byte
            // certificate gives 1336 characters, so 20 full lines and one of 56.
            out.write(Base64.getMimeEncoder(64, "\n".getBytes(StandardCharsets.US_ASCII)).encodeToString(certificate.getEncoded()));
            out.write("\n-----END CERTIFICATE-----\n");
        }
        // Set only after all three files are written, so a write failure leaves the previous root
        // in the fields and the factory.
        setRootCertificate(keyPair.getPrivate(), certificate);
    }

    private void setRootCertificate(PrivateKey key, X509Certificate certificate) {
        this.rootKey = key;
        this.rootCertificate = certificate;
        SSLContextFactory.setRootCertificate(key, certificate);
    }

    private static void writeKeyStore(File file, PrivateKey key, X509Certificate certificate, char[] password)
            throws IOException, KeyStoreException, NoSuchAlgorithmException, CertificateException {
        final KeyStore keyStore = KeyStore.getInstance("PKCS12");
        // A KeyStore must be loaded, here as an empty one, before setKeyEntry accepts an entry.
        keyStore.load(null, null);
        // The same password protects the store and the key entry, which holds one entry under the
        // root alias with a one-certificate chain.
        keyStore.setKeyEntry(ROOT_ALIAS, key, password, new Certificate[] {certificate});
        // FileOutputStream replaces any existing file.
        try (OutputStream out = new FileOutputStream(file)) {
            keyStore.store(out, password);
        }
    }

    /**
     * Writes the root certificate with its key to a PKCS#12 file protected by the password.
     *
     * @return false when there is no root certificate
     */
    public boolean exportRootCertificate(char[] password, File file) throws IOException, UnrecoverableKeyException, NoSuchAlgorithmException,
            CertificateException, KeyStoreException, OperatorCreationException {
        if (rootCertificate == null) {
            return false;
        }
        // Uses the caller's password rather than the derived one used for the file in the data
        // directory.
        writeKeyStore(file, rootKey, rootCertificate, password);
        return true;
    }

    /**
     * Makes a new root certificate in place of the old one.
     */
    public void resetCertificate() throws IOException, GeneralSecurityException {
        // Overwrites the PKCS#12, DER and PEM files and replaces the pair held by
        // SSLContextFactory.
        createRootCertificate();
    }
}
