package com.xk72.charles.command;

/**
 * A file that does not hold a usable certificate.
 */
public class InvalidCertificateCommandException extends CommandException {
    private static final long serialVersionUID = 1L;

    public InvalidCertificateCommandException(String message) {
        super(message);
    }
}
