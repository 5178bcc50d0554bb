/*
 * Immutable record of one registered connection: its ProxyEvent, the Connection to close, and
 * whether it was chosen for TLS interception at registration.
 */
package com.xk72.proxy.ssl.intercept;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;

final class ConnectionEntry {

    public final ProxyEvent event;

    public final Connection connection;

    public final boolean sslCandidate;

    ConnectionEntry(ProxyEvent event, Connection connection, boolean sslCandidate) {
        this.event = event;
        this.connection = connection;
        this.sslCandidate = sslCandidate;
    }
}
