/*
 * Wraps another X509TrustManager and adds extra issuer certificates. A server chain whose last
 * certificate equals an extra is accepted without asking the delegate, and the extras are appended
 * to the delegate's accepted issuers. Client checks go straight to the delegate. The combined
 * issuer array is cached until addAcceptedIssuer changes the list.
 */
package com.xk72.proxy.ssl;

import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;
import java.util.ArrayList;
import java.util.List;

import javax.net.ssl.X509TrustManager;

public final class ExtraIssuerTrustManager implements X509TrustManager {

    private X509TrustManager delegate;

    private List<X509Certificate> extraIssuers;

    private X509Certificate[] acceptedIssuersCache;

    public ExtraIssuerTrustManager(X509TrustManager tm) {
        delegate = tm;
    }

    public final void checkClientTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        delegate.checkClientTrusted(x509Certificates, s);
    }

    public final void checkServerTrusted(X509Certificate[] x509Certificates, String s) throws CertificateException {
        // Uses the last certificate of the chain; an empty array throws
        // ArrayIndexOutOfBoundsException here.
        X509Certificate c = x509Certificates[x509Certificates.length - 1];
        if (extraIssuers != null) {
            for (X509Certificate xc : extraIssuers) {
                // A match returns at once, so the delegate never checks that chain.
                if (c.equals(xc)) {
                    return;
                }
            }
        }
        delegate.checkServerTrusted(x509Certificates, s);
    }

    public final X509Certificate[] getAcceptedIssuers() {
        // The same cached array is returned on every call until the issuer list changes.
        if (acceptedIssuersCache != null) {
            return acceptedIssuersCache;
        }
        else {
            X509Certificate[] delegateCerts = delegate.getAcceptedIssuers();
            if (extraIssuers != null) {
                X509Certificate[] extras = extraIssuers.toArray(new X509Certificate[extraIssuers.size()]);
                // For example, 150 delegate issuers and 2 extras give a 152-entry array with the
                // extras at indexes 150 and 151.
                X509Certificate[] trusted = new X509Certificate[delegateCerts.length + extras.length];
                System.arraycopy(delegateCerts, 0, trusted, 0, delegateCerts.length);
                System.arraycopy(extras, 0, trusted, delegateCerts.length, extras.length);
                delegateCerts = trusted;
            }
            acceptedIssuersCache = delegateCerts;
            return delegateCerts;
        }
    }

    public final void addAcceptedIssuer(X509Certificate c) {
        if (c == null) {
            throw new NullPointerException("addAcceptedIssuer certificate was null");
        }
        if (extraIssuers == null) {
            extraIssuers = new ArrayList<>();
        }
        extraIssuers.add(c);
        // Dropping the cache makes the next getAcceptedIssuers call include the new certificate.
        acceptedIssuersCache = null;
    }

}
