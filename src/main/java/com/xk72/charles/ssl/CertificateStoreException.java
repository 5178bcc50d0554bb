package com.xk72.charles.ssl;

/**
 * The secure certificate store could not be used.
 */
public class CertificateStoreException extends Exception {

    public CertificateStoreException(String message) {
        super(message);
    }

    public CertificateStoreException(String message, Throwable cause) {
        super(message, cause);
    }
}
