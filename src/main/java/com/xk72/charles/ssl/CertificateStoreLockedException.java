package com.xk72.charles.ssl;

/**
 * The store is locked and no password was given for it.
 */
public class CertificateStoreLockedException extends CertificateStoreException {

    public CertificateStoreLockedException(String message) {
        super(message);
    }
}
