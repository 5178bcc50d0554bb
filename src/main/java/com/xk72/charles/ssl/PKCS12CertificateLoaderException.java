package com.xk72.charles.ssl;

/**
 * Certificates could not be loaded from a PKCS#12 file.
 */
public class PKCS12CertificateLoaderException extends Exception {

    public PKCS12CertificateLoaderException(String message) {
        super(message);
    }

    public PKCS12CertificateLoaderException(String message, Throwable cause) {
        super(message, cause);
    }
}
