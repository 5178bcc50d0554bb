package com.xk72.charles.command;

/**
 * A certificate or key file that is not there.
 */
public class CertificateNotFoundCommandException extends CommandException {
    private static final long serialVersionUID = 1L;

    public CertificateNotFoundCommandException(String message) {
        super(message);
    }
}
