package com.xk72.charles.ssl;

/**
 * The password given for the store is wrong.
 */
public class CertificateStorePasswordException extends CertificateStoreException {

    public CertificateStorePasswordException(String message) {
        super(message);
    }
}
