/*
 * When the JSSE handshake completes, records cipher suite, protocol and peer certificates, then
 * sets a flag and wakes threads blocked in awaitCompletion on this object's monitor.
 */
package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;

import java.util.Arrays;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.HandshakeCompletedListener;
import javax.net.ssl.SSLPeerUnverifiedException;

final class HandshakeCompletionListener implements HandshakeCompletedListener
{
    private boolean completed;

    private final ProxyEvent pev;
    private final com.xk72.proxy.http.HttpSettings recorder;

    private SslConnection remote;

    HandshakeCompletionListener(SslConnection remote, ProxyEvent pev, com.xk72.proxy.http.HttpSettings recorder)
    {
        this.remote = remote;
        this.pev = pev;
        this.recorder = recorder;
    }

    @Override
    public final void handshakeCompleted(final HandshakeCompletedEvent event)
    {
        recorder.setAlias(event.getCipherSuite());
        recorder.setKeyStore(event.getSession().getProtocol());

        try {
            remote.peerCertificates = event.getPeerCertificates();

            // Fills server certificates only when none are recorded yet, so a value already set on
            // the event is kept.
            if (pev.getServerCertificates() == null) {
                pev.setServerCertificates(Arrays.asList(remote.peerCertificates));
            }

        } catch (SSLPeerUnverifiedException e) {
            SslConnection.LOG.warn("Error getting peer certificates: " + e, e);
        }

        // The flag is still set after a certificate failure is logged, so waiters are released in
        // that case too.
        synchronized (this)
        {
            completed = true;
            this.notifyAll();
        }
    }

    public final boolean awaitCompletion()
    {
        synchronized (this)
        {
            // Looping absorbs spurious wakeups; interrupts are swallowed, so this returns, always
            // true, only once the handshake completes.
            while (!completed)
            {
                try {
                    this.wait();
                } catch (InterruptedException e) {
                }
            }
        }
        return true;
    }
}
