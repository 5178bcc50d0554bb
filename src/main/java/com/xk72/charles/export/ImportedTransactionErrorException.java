package com.xk72.charles.export;

/**
 * The error that an imported file says its transaction ended with.
 */
public class ImportedTransactionErrorException extends Exception {
    private static final long serialVersionUID = 1L;

    public ImportedTransactionErrorException(String message) {
        super(message);
    }
}
