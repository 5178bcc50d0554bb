/*
 * Copies parsed server-side TLS handshake details onto one proxy event: server certificates,
 * ServerHello results, response handshake size, the longest SSL duration and the first fatal
 * alert. ServerHello values also go to the event's connection when one is attached.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.security.cert.Certificate;
import java.util.List;

final class ServerHandshakeRecorder2 extends SSLHandshakeParser
{
    private ProxyEvent pev;

    ServerHandshakeRecorder2(ProxyEvent pev)
    {
        this.pev = pev;
    }

    @Override
    protected final void onCertificates(List<Certificate> certificates)
    {
        pev.setServerCertificates(certificates);
    }

    @Override
    protected final void onServerHello(ExtensionsMessage serverHelloEntry)
    {
        // Computed once so the event and the connection get the same label; the supported_versions
        // extension, when present, overrides the legacy version field.
        CertificateEntry negotiatedVersion = serverHelloEntry.negotiatedVersion();
        pev.setSslProtocol(negotiatedVersion.getLabel());
        pev.setSslSessionID(serverHelloEntry.getSessionId());
        pev.setCipherSuite(serverHelloEntry.getCipherSuite());
        pev.setAlpnProtocol(serverHelloEntry.getAlpnProtocol());
        pev.setServerExtensions(serverHelloEntry.getExtensions());

        if (pev.getConnection() != null) {
            pev.getConnection().setNegotiatedTls(negotiatedVersion.getLabel(),
                    serverHelloEntry.getCipherSuite(),
                    serverHelloEntry.getAlpnProtocol());
        }
    }

    @Override
    protected final void onHandshakeSize(long size)
    {
        // The cast truncates sizes above the int range.
        pev.setResponseHandshakeSize((int)size);
    }

    @Override
    protected final void onSslDuration(long duration)
    {
        // Null means no duration yet; checking it first stops the unboxed comparison from failing,
        // so the largest value wins.
        if (pev.getSslDuration() == null || duration > pev.getSslDuration()) {
            pev.setSslDuration(duration);
        }
    }

    @Override
    public final void onAlert(byte level, byte description)
    {
        // Keep only the first fatal alert with a non-zero description.
        if (pev.getSslAlert() == 0 && level == 2 && description != 0) {
            pev.setSslAlert(description);
        }
    }
}
