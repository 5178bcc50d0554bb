/*
 * Satisfies ConnectionListener with empty callbacks, for callers such as ForwardingProxy that must
 * pass a listener but need no events.
 */
package com.xk72.proxy.forwarding;

import com.xk72.proxy.http.ConnectionListener;

import java.net.Socket;

/**
 * A listener that ignores all events.
 */
final class NoOpListener implements ConnectionListener {
    NoOpListener() {
    }
    @Override
    public final void onSocket(Socket socket) {
    }
    @Override
    public final void onShutdown() {
    }
}
