package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.HttpSettings;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;
import com.xk72.proxy.io.WrappedSocket;
import com.xk72.proxy.server.ProxyBase;

import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.SocketException;
import java.security.cert.Certificate;
import java.util.Arrays;
import java.util.List;

import javax.net.ssl.HandshakeCompletedEvent;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLException;
import javax.net.ssl.SSLParameters;
import javax.net.ssl.SSLProtocolException;
import javax.net.ssl.SSLSocket;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * A remote connection that, for SSL events, wraps the socket in an SSL client
 * socket. The raw streams are wrapped with {@link RecordingInputStream} and
 * {@link RecordingOutputStream} parsers that record handshake details on the
 * event. When a handshake fails the connection is retried with the next
 * configuration from the {@link SSLSocketConfigurationGenerator}.
 */
public final class SslConnection extends ConnectRemoteConnection
{
    static final Logger LOG = LoggerFactory.getLogger("com.xk72.proxy.ssl.SSLRemoteConnection");

    /**
     * Set by HandshakeCompletionListener; null until a handshake completes and its peer
     * certificates are read.
     */
    Certificate[] peerCertificates;

    private HandshakeCompletionListener handshakeListener;

    /**
     * Recomputed on each connect; shouldBypass compares it with the event's protocol.
     */
    private boolean ssl;

    static {
        // A failure here only logs a warning, and the class still loads.
        try {
            // Enable access to the cached ssl sessions
            Class.forName("sun.security.ssl.SSLSessionContextImpl").getDeclaredMethod("get", String.class, int.class).setAccessible(true);
        } catch(Exception e) {
            LOG.warn("Failed to gain access to cached session information from SSLSessionContextImpl: " + e.getMessage());
        }
    }

    public SslConnection(ProxyBase proxyBase)
    {
        super(proxyBase);
    }

    /**
     * Returns the certificate chain presented by the remote host during the
     * TLS handshake.
     */
    public final Certificate[] getPeerCertificates()
    {
        return peerCertificates;
    }

    /**
     * Waits until the TLS handshake has completed, then returns {@code true}.
     * Returns {@code true} straight away if no handshake was started.
     */
    public final boolean isHandshakeComplete()
    {
        if (handshakeListener != null) {
            // Blocks until handshakeCompleted has run on the listener of the latest attempt.
            return handshakeListener.awaitCompletion();
        } else {
            return true;
        }
    }

    /**
     * Returns {@code true} if this connection carries SSL traffic.
     */
    public final boolean isSsl()
    {
        return ssl;
    }

    @Override
    public final boolean isSecure()
    {
        // Reported secure whatever the value of ssl.
        return true;
    }

    @Override
    public final boolean shouldBypass(final ProxyEvent pev)
    {
        // An HTTPS event on a plain connection, or a plain event on an SSL connection, is
        // bypassed.
        if (HttpUtils.isSecureProtocol(pev.getProtocol()) != ssl) {
            // An event whose SSL state differs from this connection can't use it
            return true;
        } else {
            return super.shouldBypass(pev);
        }
    }

    @Override
    public final void bindEvent(final ProxyEvent pev)
    {
        super.bindEvent(pev);
    }

    /**
     * HTTPS events are always treated as plainly proxied.
     */
    @Override
    protected final boolean isPlainProxied(final ProxyEvent pev)
    {
        return super.isPlainProxied(pev) || HttpUtils.isSecureProtocol(pev.getProtocol());
    }

    @Override
    public final void connectTls(final ProxyEvent pev, final HttpSettings settings) throws IOException
    {
        // If the protocol was HTTPS we will need to wrap this connection up
        // on top of another temporary connection.
        ssl = !pev.isMapped() && pev.getMethod().equalsIgnoreCase("CONNECT") ? pev.getAttribute("SSLHttpProxyHandler.SSLProxied") != null : HttpUtils.isSecureProtocol(pev.getProtocol());

        // For an unmapped CONNECT, ssl is true only when the SSLProxied attribute is set;
        // otherwise it follows the event's protocol.
        super.connectTls(pev, settings);

        // A plain connection needs no further treatment
        if (!ssl || skipSsl) {
            return;
        }

        // Keeps the first failure, so when every configuration fails, the error from the first
        // attempt is thrown.
        IOException lastException = null;

        // Generate an appropriate set of configurations to use
        SSLSocketConfigurationGenerator generator = new SSLSocketConfigurationGenerator(settings);
        // A null from the generator ends the loop. If the very first call returns null, a generic
        // IOException is thrown.
        SSLSnooper ssls = generator.nextSnooper(pev);

        // Retry the configurations until either one works or they've all been exhausted
        while (ssls != null) {
            try {
                // Use the configuration we've been given
                ClientHandshakeRecorder clientRecorder = new ClientHandshakeRecorder(pev);
                // New recorders are made per attempt, but all write to the same event, so later
                // attempts add to or overwrite what earlier ones recorded.
                ServerHandshakeRecorder2 serverRecorder  = new ServerHandshakeRecorder2(pev);

                // Wrap up the input and output streams with relevant recorders
                WrappedSocket iclWrapper = new WrappedSocket(rawSocket,
                        new RecordingInputStream(rawInputStream, new SSLRecordParser(serverRecorder)),
                        new RecordingOutputStream(rawOutputStream, new SSLRecordParser(clientRecorder))
                );

                // Make sure to remove any period at the end of the domain name.
                String domainName1 = pev.getHost();
                // A fully qualified name such as "example.com." becomes "example.com"; SNI host
                // names carry no trailing dot.
                if (domainName1.endsWith(".")) {
                    domainName1 = domainName1.substring(0, domainName1.length() - 1);
                }

                final int port = pev.getPortOrDefault();

                SSLContext sslContext = SSLContextFactory.createHandledContext(domainName1, port);

                // With autoClose false, closing the SSL socket leaves the wrapped raw socket open.
                SSLSocket newSslSocket = (SSLSocket)sslContext.getSocketFactory()
                        .createSocket(iclWrapper, domainName1, port, false);

                if (LOG.isDebugEnabled()) {
                    LOG.debug("Connecting to " + domainName1 + " with configuration: " + ssls);
                }

                // Apply the configuration we're about to test
                if (ssls.getProtocols() != null) {
                    newSslSocket.setEnabledProtocols(ssls.getProtocols());
                }

                if (ssls.getCipherSuites() != null) {
                    newSslSocket.setEnabledCipherSuites(ssls.getCipherSuites());
                } else if (LOG.isDebugEnabled()) {
                    // Log the default cipher suites
                    String[] ecs = newSslSocket.getEnabledCipherSuites();
                    LOG.debug("Default enabled protocols are: " + Arrays.toString(ecs));
                }

                newSslSocket.setUseClientMode(true);

                // Replaced on every attempt, so isHandshakeComplete waits on the current
                // handshake.
                handshakeListener = new HandshakeCompletionListener(this, pev, getSettings());
                newSslSocket.addHandshakeCompletedListener(handshakeListener);

                // Offer the ALPN protocols from the settings to the server
                List names = getSettings().getNames();
                // ALPN is offered only when the settings hold at least one name; otherwise the
                // socket's defaults apply.
                if (names != null && !names.isEmpty()) {
                    SSLParameters params = newSslSocket.getSSLParameters();
                    params.setApplicationProtocols((String[])(names.toArray(new String[names.size()])));
                    newSslSocket.setSSLParameters(params);

                    newSslSocket.addHandshakeCompletedListener((handshakeCompletedEvent) -> {
                        // Record the negotiated ALPN protocol
                        String alpnProtocol = handshakeCompletedEvent.getSocket().getApplicationProtocol();

                        getSettings().setHost(alpnProtocol);
                    });
                }
                // Throws on failure before socket and streams are assigned, so they are set only
                // after a successful handshake.
                newSslSocket.startHandshake();
                socket = newSslSocket;

                // Configure the streams ready for use
                outputStream = new CountingOutputStream(new BufferedOutputStream(newSslSocket.getOutputStream()));
                inputStream = new HttpHeaderReader(new ConnectionInputStream(this, newSslSocket.getInputStream()));

                // Inform the generator that this configuration worked
                generator.rememberConfig(pev);

                // Reached only after a successful handshake, so rememberConfig is never called for
                // a failed configuration.
                return;
            } catch(SSLException csslhe) {
                if (lastException == null) {
                    lastException = csslhe;
                }
                retryWithNextConfiguration(generator, pev, ssls, csslhe);
            } catch(SocketException se) {
                // Only these two exact messages are retried. Any other SocketException propagates
                // without trying further configurations.
                if ("Connection reset".equals(se.getMessage()) || "Broken pipe (Write failed)".equals(se.getMessage())) {
                    if (lastException == null) {
                        lastException = se;
                    }
                    retryWithNextConfiguration(generator, pev, ssls, se);
                } else {
                    throw se;
                }
            }
            ssls = generator.nextSnooper(pev);
        }

        if (lastException != null) {
            // If we've no snoopers left and have an SSL exception just blow up
            throw lastException;
        } else {
            throw new IOException("Unable to generate SSL configuration for connection");
        }
    }

    /**
     * Resets connection state and advances to the next SSL configuration
     * after a handshake failure; {@code unrecognized_name} alerts are not
     * retried.
     */
    private void retryWithNextConfiguration(final SSLSocketConfigurationGenerator generator, final ProxyEvent pev, final SSLSnooper ssls, final IOException lastException) throws IOException
    {
        // unrecognized_name is rethrown at once, ending the retry loop. The match is on the exact
        // message text, including its double space.
        if (isUnrecognizedNameAlert(lastException)) {
            throw lastException;
        } else {
            // Record a failed config on this connection
            generator.recordOutcome(pev, ssls);

            LOG.info("Handshake exception for {} using configuration {}. Attempting with different configuration: {}",
                    new Object[]{pev.getHost(), ssls, lastException});

            // shutdown and rerun the event handling so that some initialization for the next run can take place
            shutdown();
            super.bindEvent(pev);
        }
    }

    /**
     * Returns true if the exception is an SSL unrecognized_name alert.
     */
    private static boolean isUnrecognizedNameAlert(final IOException cause) {
        return cause instanceof SSLProtocolException
                && "handshake alert:  unrecognized_name".equals(cause.getMessage());
    }
}
