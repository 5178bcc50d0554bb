/*
 * Shared static state holds the root key and certificate, the client certificate handler, one leaf
 * key pair and a cache of server contexts. createContext makes, for each host, a certificate over
 * the shared leaf key through generateCertificate, stores it with the root in an in-memory PKCS12
 * store under the derived password, and caches the resulting context; setRootCertificate clears
 * that cache. createHandledContext builds a new client context on every call, adding key managers
 * only when the handler has certificates for the host and port, and trusting the platform's
 * authorities plus the root. setRootCertificate must be called before createContext, which
 * otherwise throws.
 */
package com.xk72.proxy.ssl;

import lombok.SneakyThrows;
import org.bouncycastle.asn1.x500.X500Name;
import org.bouncycastle.asn1.x509.BasicConstraints;
import org.bouncycastle.asn1.x509.ExtendedKeyUsage;
import org.bouncycastle.asn1.x509.Extension;
import org.bouncycastle.asn1.x509.GeneralName;
import org.bouncycastle.asn1.x509.GeneralNames;
import org.bouncycastle.asn1.x509.KeyPurposeId;
import org.bouncycastle.asn1.x509.KeyUsage;
import org.bouncycastle.cert.X509v3CertificateBuilder;
import org.bouncycastle.cert.jcajce.JcaX509CertificateConverter;
import org.bouncycastle.cert.jcajce.JcaX509ExtensionUtils;
import org.bouncycastle.cert.jcajce.JcaX509v3CertificateBuilder;
import org.bouncycastle.operator.OperatorCreationException;
import org.bouncycastle.operator.jcajce.JcaContentSignerBuilder;

import javax.net.ssl.KeyManager;
import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;
import javax.security.auth.x500.X500Principal;
import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.GeneralSecurityException;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.security.KeyStore;
import java.security.MessageDigest;
import java.security.PrivateKey;
import java.security.PublicKey;
import java.security.SecureRandom;
import java.security.cert.Certificate;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.Date;
import java.util.HexFormat;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;

/**
 * Makes the SSL contexts of the proxy: for the client side of SSL proxying, a context whose
 * certificate names the host and is signed by the root certificate; for the server side, a context
 * that trusts the system's authorities and the root, and presents the client certificates
 * configured for the host.
 */
public final class SSLContextFactory {

    /**
     * Used both for RSA key generation and for certificate serial numbers.
     */
    private static final SecureRandom RANDOM = new SecureRandom();
    /**
     * Keyed by the host's subject and the root in use. Two threads that miss at the same time may
     * each build a context, and the later put replaces the earlier.
     */
    private static final Map<ContextKey, SSLContext> CONTEXTS = new ConcurrentHashMap<>();
    /**
     * Volatile, as are the root certificate and handler, so a value set on one thread is seen by
     * threads that make contexts.
     */
    private static volatile PrivateKey rootKey;
    private static volatile X509Certificate rootCertificate;
    private static volatile CertificateHandler certificateHandler;
    /**
     * Read and written only inside the synchronized leafKeyPair, so it is created at most once;
     * every host certificate shares this one key pair.
     */
    private static KeyPair leafKeyPair;

    private SSLContextFactory() {
    }

    /**
     * Sets the root certificate that signs the generated certificates; the contexts made with the
     * previous one are dropped.
     */
    public static void setRootCertificate(PrivateKey key, X509Certificate certificate) {
        rootKey = key;
        rootCertificate = certificate;
        // Cleared after both root fields are set, so contexts built from here on use the new root.
        CONTEXTS.clear();
    }

    public static void setCertificateHandler(CertificateHandler handler) {
        certificateHandler = handler;
    }

    /**
     * The password of the key stores the proxy makes, derived from the user and their home.
     */
    public static String getDerivedPasswordString() {
        try {
            // SHA-256 over "name@home" from the system properties, so the same user and home
            // always give the same password.
            final byte[] digest = MessageDigest.getInstance("SHA-256")
                    .digest((System.getProperty("user.name") + "@" + System.getProperty("user.home")).getBytes(StandardCharsets.UTF_8));
            // The first 12 of the 32 digest bytes, as 24 lower-case hex characters.
            return HexFormat.of().formatHex(digest, 0, 12);
        } catch (GeneralSecurityException e) {
            // Every Java platform must support SHA-256, so this is not expected to be reached.
            throw new IllegalStateException(e);
        }
    }

    /**
     * A server context for the host: a certificate for it, signed by the root, made once and kept.
     * Failures are thrown unchecked.
     */
    @SneakyThrows
    public static SSLContext createContext(String host) {
        // Reads the volatile field once, so the null check and later uses see the same root.
        final X509Certificate root = rootCertificate;
        if (root == null) {
            throw new GeneralSecurityException("No root certificate");
        }
        // Escaping commas keeps a host such as "a,b" a single CN, "CN=a\,b", rather than splitting
        // it into more name parts.
        final ContextKey key = new ContextKey(new X500Principal("CN=" + host.replace(",", "\\,")), root);
        SSLContext context = CONTEXTS.get(key);
        if (context == null) {
            // Because the key pair is shared, only the first certificate made pays for RSA key
            // generation.
            final KeyPair keyPair = leafKeyPair();
            final X509Certificate leaf;
            try {
                // With authority false the certificate carries the host as its subject alternative
                // name and is signed with the root key.
                leaf = generateCertificate(new X500Name("CN=" + host.replace(",", "\\,")), keyPair.getPublic(), root, rootKey, false, host);
            } catch (OperatorCreationException | java.io.IOException e) {
                throw new GeneralSecurityException("Failed to generate a certificate for " + host, e);
            }
            final char[] password = getDerivedPasswordString().toCharArray();
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try {
                // A key store must be loaded before entries can be set; loading with nulls gives
                // an empty one.
                keyStore.load(null, null);
            } catch (java.io.IOException e) {
                throw new GeneralSecurityException(e);
            }
            // The chain is leaf then root, so clients receive the issuer with the certificate; the
            // alias is the host.
            keyStore.setKeyEntry(host, keyPair.getPrivate(), password, new Certificate[] {leaf, root});
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            context = SSLContext.getInstance("TLS");
            // Null trust managers and random mean the defaults; only key managers matter for the
            // side that presents a certificate.
            context.init(kmf.getKeyManagers(), null, null);
            CONTEXTS.put(key, context);
        }
        return context;
    }

    /**
     * A client context for connecting to the host and port: it trusts the system's authorities and
     * the root certificate, and presents the client certificates configured for them.
     */
    @SneakyThrows
    public static SSLContext createHandledContext(String host, int port) {
        // Staying null means no client certificate is presented.
        KeyManager[] keyManagers = null;
        final CertificateHandler handler = certificateHandler;
        if (handler != null && handler.hasClientCertificate(host, port)) {
            final char[] password = getDerivedPasswordString().toCharArray();
            final KeyStore keyStore = KeyStore.getInstance("PKCS12");
            try {
                keyStore.load(null, null);
            } catch (java.io.IOException e) {
                throw new GeneralSecurityException(e);
            }
            // The handler fills the empty store, protecting keys with the same password that
            // kmf.init uses to read them back.
            handler.configureKeyStore(host, port, keyStore, password);
            final KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
            kmf.init(keyStore, password);
            keyManagers = kmf.getKeyManagers();
        }
        final TrustManagerFactory tmf = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
        // Initialising with a null key store makes the factory use the platform's default trusted
        // authorities.
        tmf.init((KeyStore) null);
        // The cast assumes the first manager of the default factory is an X509TrustManager; it is
        // wrapped so the root can be accepted as an issuer too.
        final ExtraIssuerTrustManager trustManager = new ExtraIssuerTrustManager((X509TrustManager) tmf.getTrustManagers()[0]);
        // With no root set, only the platform's authorities are trusted.
        if (rootCertificate != null) {
            trustManager.addAcceptedIssuer(rootCertificate);
        }
        final SSLContext context = SSLContext.getInstance("TLS");
        context.init(keyManagers, new TrustManager[] {trustManager}, null);
        return context;
    }

    /**
     * A client context that trusts the system's authorities.
     */
    @SneakyThrows
    public static SSLContext createSystemTrustContext() {
        final SSLContext context = SSLContext.getInstance("TLS");
        // All nulls select the default key managers, trust managers and random source.
        context.init(null, null, null);
        return context;
    }

    public static KeyPair generateKeyPair() throws GeneralSecurityException {
        final KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        // 2048-bit RSA keys, signed later with SHA256withRSA.
        generator.initialize(2048, RANDOM);
        return generator.generateKeyPair();
    }

    /**
     * Synchronized so that concurrent first calls still generate only one pair.
     */
    private static synchronized KeyPair leafKeyPair() throws GeneralSecurityException {
        if (leafKeyPair == null) {
            leafKeyPair = generateKeyPair();
        }
        return leafKeyPair;
    }

    /**
     * A certificate for the subject's key, signed by the issuer; without an issuer it signs itself.
     * An authority's certificate may sign others; a host's certificate names the host.
     */
    public static X509Certificate generateCertificate(X500Name subject, PublicKey publicKey, X509Certificate issuer, PrivateKey issuerKey,
                                                      boolean authority, String host)
            throws GeneralSecurityException, OperatorCreationException, java.io.IOException {
        final long now = System.currentTimeMillis();
        // Valid from one day back, so a client whose clock runs up to a day behind still accepts
        // it.
        final Date notBefore = new Date(now - TimeUnit.DAYS.toMillis(1));
        // Authority certificates last 3650 days, host certificates 365.
        final Date notAfter = new Date(now + TimeUnit.DAYS.toMillis(authority ? 3650 : 365));
        // Without an issuer the issuer name is the subject, so issuerKey must then be the
        // subject's own private key.
        final X500Name issuerName = issuer == null ? subject : X500Name.getInstance(issuer.getSubjectX500Principal().getEncoded());
        // A non-negative 64-bit random number plus one, so the serial is always at least 1.
        final X509v3CertificateBuilder builder = new JcaX509v3CertificateBuilder(issuerName, new BigInteger(64, RANDOM).abs().add(BigInteger.ONE),
                notBefore, notAfter, subject, publicKey);
        final JcaX509ExtensionUtils utils = new JcaX509ExtensionUtils();
        builder.addExtension(Extension.subjectKeyIdentifier, false, utils.createSubjectKeyIdentifier(publicKey));
        // Marked critical; only authority certificates may act as an authority.
        builder.addExtension(Extension.basicConstraints, true, new BasicConstraints(authority));
        if (authority) {
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.keyCertSign | KeyUsage.cRLSign | KeyUsage.digitalSignature));
        } else {
            // Needs a non-null issuer, so a host certificate cannot be self-signed through this
            // method; host must be non-null too.
            builder.addExtension(Extension.authorityKeyIdentifier, false, utils.createAuthorityKeyIdentifier(issuer));
            builder.addExtension(Extension.keyUsage, true, new KeyUsage(KeyUsage.digitalSignature | KeyUsage.keyEncipherment));
            builder.addExtension(Extension.extendedKeyUsage, false, new ExtendedKeyUsage(KeyPurposeId.id_kp_serverAuth));
            final boolean address = host.matches("[0-9.]+") || host.contains(":");
            builder.addExtension(Extension.subjectAlternativeName, false,
                    new GeneralNames(new GeneralName(address ? GeneralName.iPAddress : GeneralName.dNSName, host)));
        }
        try {
            // The issuer key is used with SHA256withRSA, so it must be an RSA key.
            return new JcaX509CertificateConverter().getCertificate(builder.build(new JcaContentSignerBuilder("SHA256withRSA").build(issuerKey)));
        } catch (CertificateException e) {
            throw new GeneralSecurityException(e);
        }
    }
}
