package com.xk72.proxy.http;

import com.xk72.proxy.ProxyException;

/**
 * A header, or its first line, could not be read.
 */
public class HttpFieldsException extends ProxyException {

    public HttpFieldsException(final String message) {
        super(message);
    }

}
