/*
 * Bundles a certificate, its key and its chain under an alias, as handed to the constructor, and
 * gives them back unchanged. getName picks a display name: the subject's common name for an X.509
 * certificate, otherwise the alias.
 */
package com.xk72.certificate;

import java.security.Key;
import java.security.cert.Certificate;
import java.security.cert.X509Certificate;

/**
 * A certificate with its private key and chain, under an alias.
 */
public final class ActualCertificate {

    private final String alias;
    private final Certificate certificate;
    private final Key key;
    private final Certificate[] certificateChain;

    public ActualCertificate(String alias, Certificate certificate, Key key, Certificate[] certificateChain) {
        this.alias = alias;
        this.certificate = certificate;
        this.key = key;
        this.certificateChain = certificateChain;
    }

    public String getAlias() {
        return alias;
    }

    public Certificate getCertificate() {
        return certificate;
    }

    public Key getKey() {
        return key;
    }

    public Certificate[] getCertificateChain() {
        // Returns the same array the constructor was given.
        return certificateChain;
    }

    /**
     * The subject's common name, or the whole subject, or the alias.
     */
    public String getName() {
        if (certificate instanceof X509Certificate) {
            final String subject = ((X509Certificate) certificate).getSubjectX500Principal().getName();
            // The principal's default name form separates attributes with commas, so each part is
            // one attribute such as "CN=Example Root".
            for (final String part : subject.split(",")) {
                if (part.startsWith("CN=")) {
                    // For "CN=Example Root,O=Org" this returns "Example Root", the first CN found.
                    return part.substring(3);
                }
            }
            // With no CN part, the full subject string is the name.
            return subject;
        }
        // A certificate that isn't X.509 has no subject to read, so the alias stands in.
        return alias;
    }
}
