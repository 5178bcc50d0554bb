/*
 * Copies parsed client-side TLS handshake details onto one proxy event: client certificates, the
 * first fatal alert, request handshake size and the longest SSL duration.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.security.cert.Certificate;
import java.util.List;

final class ClientHandshakeRecorder2 extends SSLHandshakeParser
{
    private ProxyEvent pev;

    ClientHandshakeRecorder2(ProxyEvent pev)
    {
        this.pev = pev;
    }

    @Override
    protected final void onCertificates(List<Certificate> certificates)
    {
        pev.setClientCertificates(certificates);
    }

    @Override
    public final void onAlert(byte level, byte description)
    {
        // Keep only the first fatal alert with a non-zero description.
        if (pev.getSslAlert() == 0 && level == 2 && description != 0) {
            pev.setSslAlert(description);
        }
    }

    @Override
    protected final void onHandshakeSize(long size)
    {
        // The cast truncates sizes above the int range.
        pev.setRequestHandshakeSize((int)size);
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
}
