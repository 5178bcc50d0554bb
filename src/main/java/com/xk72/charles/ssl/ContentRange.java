package com.xk72.charles.ssl;

import org.bouncycastle.asn1.pkcs.PrivateKeyInfo;
import org.bouncycastle.openssl.PEMKeyPair;
import org.bouncycastle.openssl.PEMParser;
import org.bouncycastle.openssl.jcajce.JcaPEMKeyConverter;

import java.io.IOException;
import java.io.InputStream;
import java.io.StringReader;
import java.security.GeneralSecurityException;
import java.security.PrivateKey;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;
import java.text.ParseException;

/**
 * Two jobs under one name: reading PEM certificates and private keys, and the range of an HTTP
 * "Content-Range" header, such as {@code bytes 1000-1999/5000}.
 */
public final class ContentRange {

    private final long start;

    private ContentRange(long start) {
        this.start = start;
    }

    public static ContentRange parse(String header) throws ParseException {
        final String value = header.trim();
        if (!value.startsWith("bytes ")) {
            throw new ParseException("Not a byte range: " + header, 0);
        }
        try {
            return new ContentRange(Long.parseLong(value.substring(6, value.indexOf('-')).trim()));
        } catch (RuntimeException e) {
            throw new ParseException("Malformed Content-Range: " + header, 0);
        }
    }

    public long getStart() {
        return start;
    }

    /**
     * The certificates in a stream of PEM or DER certificates.
     */
    public static X509Certificate[] readCertificates(InputStream in) throws CertificateException, IOException {
        return CertificateFactory.getInstance("X.509").generateCertificates(in).toArray(new X509Certificate[0]);
    }

    /**
     * The private key in PEM text: PKCS#8 ("PRIVATE KEY"), or the traditional RSA or EC forms.
     */
    public static PrivateKey parsePrivateKey(String pem, String algorithm) throws GeneralSecurityException, IOException {
        try (PEMParser parser = new PEMParser(new StringReader(pem))) {
            final Object object = parser.readObject();
            final JcaPEMKeyConverter converter = new JcaPEMKeyConverter();
            if (object instanceof PEMKeyPair) {
                return converter.getKeyPair((PEMKeyPair) object).getPrivate();
            } else if (object instanceof PrivateKeyInfo) {
                return java.security.KeyFactory.getInstance(algorithm)
                        .generatePrivate(new java.security.spec.PKCS8EncodedKeySpec(((PrivateKeyInfo) object).getEncoded()));
            }
            throw new GeneralSecurityException("No private key found");
        }
    }
}
