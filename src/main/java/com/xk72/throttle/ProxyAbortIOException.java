package com.xk72.throttle;

import java.io.IOException;

/**
 * A throttled connection was dropped on purpose, as its reliability setting asks.
 */
public class ProxyAbortIOException extends IOException {

    public ProxyAbortIOException(final String message) {
        super(message);
    }

}
