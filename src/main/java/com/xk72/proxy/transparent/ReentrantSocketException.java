package com.xk72.proxy.transparent;

/**
 * A transparent connection came back to the proxy itself, which would loop for ever.
 */
final class ReentrantSocketException extends Exception {

    ReentrantSocketException() {
        super("The connection would loop back to the proxy");
    }
}
