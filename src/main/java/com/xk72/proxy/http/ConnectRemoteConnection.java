package com.xk72.proxy.http;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;
import com.xk72.proxy.server.ProxyBase;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.Socket;
import java.net.SocketException;

/**
 * The connection for a CONNECT request: a tunnel to the server, opened directly or through an
 * upstream proxy that is asked to CONNECT (with Basic or NTLM authentication), over which TLS may
 * then be set up.
 */
public class ConnectRemoteConnection extends HttpRemoteConnection
{
    /**
     * The upstream proxy refused the tunnel; its answer is passed to the client as it is.
     */
    public static final class ExternalProxyNegotiationException extends RuntimeException
    {
        private final byte[] buffer;

        public ExternalProxyNegotiationException(String message, byte[] buffer)
        {
            super(message);
            this.buffer = buffer;
        }

        public byte[] getBuffer()
        {
            return buffer;
        }
    }

    private static final int MAX_AUTHENTICATION_ROUNDS = 3;

    protected Socket rawSocket;
    public InputStream rawInputStream;
    protected OutputStream rawOutputStream;
    protected boolean skipSsl;
    private HttpSettings settings;
    private ProxyEvent event;

    public ConnectRemoteConnection(ProxyBase base)
    {
        super(base);
    }

    /**
     * The CONNECT request this tunnel is for.
     */
    public void bindEvent(ProxyEvent event)
    {
        this.event = event;
    }

    /**
     * Opens the tunnel to the server of the event.
     */
    @Override
    public void sendRequest(ProxyEvent event) throws IOException
    {
        if (event.getMethod() == null)
            event.setMethod("CONNECT");
        connect(event);
        rawSocket = socket;
        rawInputStream = inputStream;
        rawOutputStream = outputStream;
        if (isHttpProxied())
            negotiate(event);
        inputStream = getInput();
        outputStream = getOutput();
    }

    /**
     * Asks the upstream proxy for a tunnel, answering its authentication challenges.
     */
    private void negotiate(ProxyEvent event) throws IOException
    {
        final ProxySettings proxy = base.getProxySettings(event.getProtocol());
        final String target = event.getHost() + ":" + event.getPortOrDefault();
        String authorization = null;
        for (int round = 0; ; round++)
        {
            final HttpFields request = new HttpFields();
            request.setConnect(event.getHost(), event.getPortOrDefault(), "HTTP/1.1");
            request.addField("Host", target);
            request.addField("Proxy-Connection", "keep-alive");
            if (authorization != null)
                request.addField("Proxy-Authorization", authorization);
            else if (round == 0 && proxy != null && proxy.isRequiresAuthentication())
                FlvTag.addBasicAuthorization(base, event.getProtocol(), request);
            getOutput().writeHeaders(request, true);
            getOutput().flush();

            final HttpFields response = getInput().readHeaders(true);
            if (response.isEmpty())
                throw new RemoteServerClosedConnectionException("The upstream proxy closed the connection");
            final byte[] body = readBody(getInput(), response);
            final int status = response.getResponseStatus();
            if (status >= 200 && status < 300)
                return;
            if (status == 407 && round < MAX_AUTHENTICATION_ROUNDS && proxy != null)
            {
                final NtlmAuthMessage ntlm = NtlmAuth.parseNtlmChallenge(response, proxy);
                if (ntlm != null)
                {
                    authorization = ntlm.toHeaderValue();
                    continue;
                }
            }
            final ByteArrayOutputStream reply = new ByteArrayOutputStream();
            reply.write(response.toByteArray());
            reply.write(body);
            throw new ExternalProxyNegotiationException("The upstream proxy refused the tunnel: " + response.getFirstLine(), reply.toByteArray());
        }
    }

    /**
     * Reads the body of an answer that gives its length.
     */
    static byte[] readBody(HttpHeaderReader in, HttpFields response) throws IOException
    {
        final long length = response.getLongField("Content-Length");
        final byte[] body = new byte[(int) Math.max(0, length)];
        in.readFully(body, 0, body.length);
        return body;
    }

    /**
     * Sets up what goes over the tunnel; a plain tunnel needs nothing more. The settings are what
     * the client offered in its TLS hello.
     */
    public void connectTls(ProxyEvent event, HttpSettings settings) throws IOException
    {
        this.settings = settings;
    }

    public HttpSettings getSettings()
    {
        return settings;
    }

    public int getTimeout() throws SocketException
    {
        return rawSocket != null ? rawSocket.getSoTimeout() : 0;
    }

    @Override
    public HttpHeaderReader getInputStream()
    {
        return (HttpHeaderReader) inputStream;
    }

    @Override
    public CountingOutputStream getOutputStream()
    {
        return (CountingOutputStream) outputStream;
    }

    @Override
    public boolean isReusable()
    {
        return isConnected() && rawSocket != null && !rawSocket.isClosed();
    }

    /**
     * True when the tunnel cannot carry the event's request.
     */
    public boolean shouldBypass(ProxyEvent event)
    {
        return false;
    }

    @Override
    public boolean matches(ProxyEvent event)
    {
        return shouldBypass(event) || super.matches(event);
    }

    /**
     * True when the requests in the tunnel go in origin form although an upstream proxy carries
     * it: the proxy sees only the tunnel.
     */
    protected boolean isPlainProxied(ProxyEvent event)
    {
        return isHttpProxied();
    }

    /**
     * Whether the tunnel goes through an upstream proxy.
     */
    public boolean isProxied()
    {
        return isHttpProxied();
    }

    public void shutdown()
    {
        close();
    }
}
