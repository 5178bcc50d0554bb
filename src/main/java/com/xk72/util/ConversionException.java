package com.xk72.util;

/**
 * Text could not be converted to the type asked for.
 */
public class ConversionException extends Exception {

    public ConversionException(final String message, final Throwable cause) {
        super(message, cause);
    }

}
