package com.xk72.charles.command;

/**
 * No certificate store has been created.
 */
public class NoCertificateStoreCommandException extends CommandException {
    private static final long serialVersionUID = 1L;

    public NoCertificateStoreCommandException(String message) {
        super(message);
    }
}
