package com.xk72.proxy.ssl;

import java.security.KeyStore;
import java.security.KeyStoreException;

/**
 * Supplies the client certificates that the proxy presents to servers that ask for one.
 */
public interface CertificateHandler {

    boolean hasClientCertificate(String host, int port);

    /**
     * Adds the client certificates for the host and port to the key store, their keys protected by
     * the password.
     */
    void configureKeyStore(String host, int port, KeyStore keyStore, char[] keyPassword) throws KeyStoreException;
}
