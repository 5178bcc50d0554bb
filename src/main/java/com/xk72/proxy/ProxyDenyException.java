package com.xk72.proxy;

/**
 * The proxy refused the request, as its access rules say.
 */
public class ProxyDenyException extends ProxyException {

    public ProxyDenyException(final String message) {
        super(message);
    }

}
