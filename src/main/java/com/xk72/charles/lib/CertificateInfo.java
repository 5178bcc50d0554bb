package com.xk72.charles.lib;

/**
 * Describes what went wrong in a transaction, for people to read.
 */
public final class CertificateInfo {

    private CertificateInfo() {
    }

    /**
     * The message of the error, or its kind when it has none.
     */
    public static String describeError(Exception e) {
        return e.getMessage() != null ? e.getMessage() : e.getClass().getSimpleName();
    }
}
