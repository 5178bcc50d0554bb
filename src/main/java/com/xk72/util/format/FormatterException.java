package com.xk72.util.format;

/**
 * Text could not be formatted.
 */
public class FormatterException extends Exception {

    public FormatterException(final String message) {
        super(message);
    }

}
