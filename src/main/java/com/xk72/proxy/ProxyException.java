package com.xk72.proxy;

/**
 * A request could not be proxied.
 */
public class ProxyException extends Exception {

    public ProxyException(final String message) {
        super(message);
    }

}
