package com.xk72.proxy.lib.cookies;

/**
 * A cookie value holds a character that a cookie may not hold.
 */
public class IllegalCookieValueException extends RuntimeException {

    private final String value;
    private final String reason;

    public IllegalCookieValueException(final String value, final String reason) {
        super(reason + ": " + value);
        this.value = value;
        this.reason = reason;
    }

    public String getValue() {
        return value;
    }

    public String getReason() {
        return reason;
    }

}
