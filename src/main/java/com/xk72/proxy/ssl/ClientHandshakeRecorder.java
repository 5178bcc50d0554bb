/*
 * Fills a ProxyEvent from the client side of a TLS handshake as SSLHandshakeParser reports it: the
 * ClientHello's proposed protocol, session ID, ALPN list, cipher suite names and extensions, plus
 * handshake size, longest duration and first fatal alert.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.util.ArrayList;
import java.util.stream.Collectors;
import java.util.stream.Stream;

final class ClientHandshakeRecorder extends SSLHandshakeParser {

    private ProxyEvent event;

    ClientHandshakeRecorder(ProxyEvent event) {
        super();
        this.event = event;
    }

    @Override
    protected final void onClientHello(ClientHelloMessage clientHello) {

        event.setProposedSslProtocol(clientHello.getFirstIdentity().getLabel());
        event.setProposedSslSessionID(clientHello.getSessionId());
        // The ALPN list is copied so the event holds its own list; a null list stays null.
        event.setProposedAlpnProtocols(clientHello.getProtocols() == null ? null : new ArrayList<>(clientHello.getProtocols()));
        event.setProposedCipherSuites(Stream.of(clientHello.getCipherSuites())
                .map(cipherSuite -> cipherSuite.getName()).collect(Collectors.toList()));
        event.setProposedExtensions(clientHello.getExtensions());
    }

    @Override
    protected final void onHandshakeSize(long ilen) {
        event.setRequestHandshakeSize((int) ilen);
    }

    @Override
    protected final void onSslDuration(long ms) {
        // Keeps the largest duration reported, so a shorter later report never overwrites a longer
        // one.
        if (event.getSslDuration() == null || ms > event.getSslDuration()) {
            event.setSslDuration(ms);
        }
    }

    @Override
    public final void onAlert(byte level, byte description) {

        // Stores only the first fatal (level 2) alert with a nonzero description; once one is
        // stored, later alerts are ignored.
        if (event.getSslAlert() == 0 && level == 2 && description != 0) {
            event.setSslAlert(description);
        }
    }

}
