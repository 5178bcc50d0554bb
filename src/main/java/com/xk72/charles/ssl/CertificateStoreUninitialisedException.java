package com.xk72.charles.ssl;

/**
 * The store has not been created.
 */
public class CertificateStoreUninitialisedException extends CertificateStoreException {

    public CertificateStoreUninitialisedException(String message) {
        super(message);
    }
}
