/*
 * Fills a ProxyEvent from the server side of a TLS handshake: the ServerHello's extensions are
 * stored through setClientExtensions, and the first fatal alert is recorded.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.security.cert.Certificate;
import java.util.List;

final class ServerHandshakeRecorder extends SSLHandshakeParser {

    private ProxyEvent event;

    ServerHandshakeRecorder(ProxyEvent event) {
        super();
        this.event = event;
    }

    @Override
    protected final void onCertificates(List<Certificate> certificates) {
    }

    @Override
    protected final void onServerHello(ExtensionsMessage extensions) {

        event.setClientExtensions(extensions.getExtensions());
    }

    @Override
    protected final void onHandshakeSize(long ilen) {
    }

    @Override
    public final void onAlert(byte level, byte description) {

        // Same rule as the client recorder: only the first fatal (level 2) alert with a nonzero
        // description is kept.
        if (event.getSslAlert() == 0 && level == 2 && description != 0) {
            event.setSslAlert(description);
        }
    }

}
