package com.xk72.charles.gui.transaction.viewers.lib;

/**
 * Exception thrown when a transaction viewer operation fails.
 */
public class TransactionViewerException extends Exception {

    /**
     * Constructs a new exception with the specified detail message.
     *
     * @param message the detail message
     */
    public TransactionViewerException(String message) {
        // Checked exception; callers must either handle it or declare it.
        super(message);
    }

    /**
     * Constructs a new exception with the specified detail message and cause.
     *
     * @param message the detail message
     * @param cause the cause
     */
    public TransactionViewerException(String message, Throwable cause) {
        super(message, cause);
    }

    /**
     * Constructs a new exception with the specified cause.
     *
     * @param cause the cause
     */
    public TransactionViewerException(Throwable cause) {
        super(cause);
    }
}
