package com.xk72.charles.command;

/**
 * The certificate store is locked, for want of its password.
 */
public class CertificateStoreLockedCommandException extends CommandException {
    private static final long serialVersionUID = 1L;

    public CertificateStoreLockedCommandException(String message) {
        super(message);
    }
}
