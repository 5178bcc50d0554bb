package com.xk72.proxy;

/**
 * The stages of a transaction, in the order they happen.
 */
public enum ProxyEventStatus {
    BEFORE,
    RECEIVED_REQUEST_FIRST_LINE,
    RECEIVED_REQUEST_URL,
    RECEIVED_REQUEST_HEADER,
    RESOLVING,
    CONNECTING,
    CONNECTED,
    RECEIVING_REQUEST_BODY,
    RECEIVED_REQUEST_BODY,
    RECEIVED_RESPONSE_HEADER,
    RECEIVING_RESPONSE_BODY,
    RECEIVED_RESPONSE_BODY,
    COMPLETE,
    EXCEPTION,
    BLOCKED;

    /**
     * True when this stage comes before the other.
     */
    public boolean before(final ProxyEventStatus other) {
        return ordinal() < other.ordinal();
    }
}
