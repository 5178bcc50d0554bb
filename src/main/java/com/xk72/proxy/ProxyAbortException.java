package com.xk72.proxy;

/**
 * The request was stopped on purpose and gets no answer.
 */
public class ProxyAbortException extends ProxyException {

    public ProxyAbortException(final String message) {
        super(message);
    }

}
