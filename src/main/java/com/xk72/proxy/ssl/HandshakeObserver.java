package com.xk72.proxy.ssl;

/**
 * A {@link HandshakeCallbacks} that also reports whether any TLS handshake
 * activity was observed on the stream.
 */
public interface HandshakeObserver extends HandshakeCallbacks
{
    /**
     * Returns {@code true} if any handshake activity was observed on this stream.
     */
    boolean hasSeenHandshake();
}
