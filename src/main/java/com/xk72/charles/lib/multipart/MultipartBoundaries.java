package com.xk72.charles.lib.multipart;

/**
 * Finds the boundary that separates the parts of a multipart body.
 */
public final class MultipartBoundaries {

    private MultipartBoundaries() {
    }

    /**
     * The boundary parameter of a Content-Type value, without quotes, or null.
     */
    public static String parseBoundary(String contentType) {
        if (contentType == null) {
            return null;
        }
        for (String parameter : contentType.split(";")) {
            final String p = parameter.trim();
            if (p.toLowerCase().startsWith("boundary=")) {
                final String value = p.substring(9).trim();
                return value.length() > 1 && value.startsWith("\"") && value.endsWith("\"") ? value.substring(1, value.length() - 1) : value;
            }
        }
        return null;
    }
}
