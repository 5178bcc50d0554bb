/*
 * Sets a sticky flag on any handshake callback or record and reports it through hasSeenHandshake;
 * nothing clears the flag, so one instance tracks one stream.
 */
package com.xk72.proxy.ssl;

/**
 * Tracks whether any TLS handshake activity was observed on a stream.
 */
public class HandshakeActivityTracker extends SSLHandshakeParser implements HandshakeObserver
{
    private boolean seenHandshake = false;

    @Override
    public final boolean hasSeenHandshake() {
        return seenHandshake;
    }

    @Override
    public final void onRecord(byte contentType, byte[] plaintext) {
        seenHandshake = true;
        // Delegates so the parser still processes the record after the flag is set.
        super.onRecord(contentType, plaintext);
    }

    @Override
    public final void onClientHello() { seenHandshake = true; }

    @Override
    public final void onHandshakeStart() { seenHandshake = true; }

    @Override
    public void onAlert(byte level, byte description) { seenHandshake = true; }

    @Override
    public final void onServerHello() { seenHandshake = true; }

    @Override
    public final void onFinished() { seenHandshake = true; }

    @Override
    public final void onChangeCipherSpec() { seenHandshake = true; }
}
