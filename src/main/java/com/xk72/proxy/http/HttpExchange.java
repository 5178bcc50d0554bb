package com.xk72.proxy.http;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyExchange;
import com.xk72.proxy.ProxySettings;
import com.xk72.proxy.RemoteConnection;
import com.xk72.proxy.http2.Http2OutputStream;
import com.xk72.proxy.io.ChunkedInputStream;
import com.xk72.proxy.io.ChunkedOutputStream;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;
import com.xk72.proxy.lib.BodyDecoder;
import com.xk72.proxy.server.SocketProxyServer;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Date;

/**
 * One request and its response between a client and a server: the request goes to the server,
 * its response back to the client, and the listeners hear each stage. A request body is read whole
 * before it goes on, so listeners may see and change it; a response body flows through as it
 * arrives unless a listener asked for it whole.
 */
public final class HttpExchange
{
    private static final int BUFFER_SIZE = 16384;
    private static final int MAX_AUTHENTICATION_ROUNDS = 3;

    private final SocketProxyServer server;
    private final ProxyEvent event;
    private final HttpHeaderReader clientIn;
    private final CountingOutputStream clientOut;
    private final RemoteConnection remote;
    private final boolean reusable;
    private final boolean streaming;

    /**
     * @param reusable whether the server connection may stay open after the response
     * @param streaming whether the client gets each part of the response as soon as it arrives
     */
    public HttpExchange(SocketProxyServer server, ProxyEvent event, ProxyExchange client, RemoteConnection remote, boolean reusable,
                        boolean streaming)
    {
        this(server, event, client.getInput(), client.getOutput(), remote, reusable, streaming);
    }

    /**
     * An exchange with a client that is only a pair of streams.
     */
    public HttpExchange(SocketProxyServer server, ProxyEvent event, HttpHeaderReader clientIn, CountingOutputStream clientOut,
                        RemoteConnection remote, boolean reusable, boolean streaming)
    {
        this.server = server;
        this.event = event;
        this.clientIn = clientIn;
        this.clientOut = clientOut;
        this.remote = remote;
        this.reusable = reusable;
        this.streaming = streaming;
    }

    /**
     * Relays the request and its response.
     *
     * @return 1 when the client may send another request on its connection, 2 when it may not
     */
    public int exchange() throws IOException, ProxyException
    {
        final HttpFields request = (HttpFields) event.getRequestHeader();
        final byte[] sent = handleRequest(request);

        String authorization = null;
        for (int round = 0; ; round++)
        {
            if (round > 0)
                writeRequest(request, sent, authorization);
            final HeaderParseResult result = readResponseHeader();
            final ProxySettings proxy = remote.isHttpProxied() ? server.getProxySettings(event.getProtocol()) : null;
            if (result.getFields().getResponseStatus() == 407 && proxy != null && round < MAX_AUTHENTICATION_ROUNDS)
            {
                final NtlmAuthMessage ntlm = NtlmAuth.parseNtlmChallenge(result.getFields(), proxy);
                if (ntlm != null && result.getFields().getLongField("Content-Length") >= 0)
                {
                    ConnectRemoteConnection.readBody(remote.getInputStream(), result.getFields());
                    authorization = ntlm.toHeaderValue();
                    continue;
                }
            }
            return forwardResponse(request, result.getFields(), result.isKeepAlive(), result.isChunked(), isBodyless(request, result.getFields())) ? 1 : 2;
        }
    }

    /**
     * Sends the request, without a body, and reads the header of the response, for an upgrade to
     * another protocol such as WebSocket.
     */
    public HeaderParseResult parseResponse(HttpFields request) throws IOException
    {
        writeRequest(request, null, null);
        return readResponseHeader();
    }

    /**
     * Reads the body of the request from the client and sends the request to the server.
     *
     * @return the body as it was sent, after the listeners
     */
    public byte[] handleRequest(HttpFields request) throws IOException, ProxyException
    {
        final byte[] body = readRequestBody(request);
        server.fireReceivedRequest(event);
        final byte[] sent = event.getReceivingBuffer() != null ? event.getReceivingBuffer() : body;
        event.setReceivingBuffer(null);
        event.setReceivingBufferLength(0);
        writeRequest(request, sent, null);
        return sent;
    }

    private byte[] readRequestBody(HttpFields request) throws IOException
    {
        final HttpHeaderReader in = clientIn;
        final InputStream body;
        if (isChunked(request))
            body = new ChunkedInputStream(in);
        else if (request.getLongField("Content-Length") > 0)
            body = new LimitedInputStream(in, request.getLongField("Content-Length"));
        else
            return new byte[0];
        if ("100-continue".equalsIgnoreCase(request.getField("Expect")))
        {
            clientOut.writeString("HTTP/1.1 100 Continue\r\n\r\n");
            clientOut.flush();
        }
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final byte[] buffer = new byte[BUFFER_SIZE];
        int n;
        while ((n = body.read(buffer)) > 0)
        {
            out.write(buffer, 0, n);
            event.setReceivingBuffer(buffer);
            event.setReceivingBufferLength(n);
            server.fireReceivingRequestBody(event, buffer, n);
        }
        final byte[] bytes = out.toByteArray();
        event.setRequestSize(bytes.length);
        event.setReceivingBuffer(bytes);
        event.setReceivingBufferLength(bytes.length);
        return bytes;
    }

    /**
     * Writes the request header as the server is to see it, and the body.
     */
    private void writeRequest(HttpFields request, byte[] body, String authorization) throws IOException
    {
        final HttpFields header = request.clone();
        header.removeField("Proxy-Connection");
        header.removeField("Proxy-Authorization");
        header.removeField("Expect");
        final boolean absolute = remote.isHttpProxied() && !(remote instanceof ConnectRemoteConnection && ((ConnectRemoteConnection) remote).isPlainProxied(event));
        final String target = absolute ? event.toURL().toExternalForm() : (event.getFile() != null && !event.getFile().isEmpty() ? event.getFile() : "/");
        header.setFirstLine(event.getMethod() + " " + target + " " + (request.getRequestProtocolVersion() != null ? request.getRequestProtocolVersion() : "HTTP/1.1"));
        if (authorization != null)
            header.addField("Proxy-Authorization", authorization);
        else if (absolute && server.getProxySettings(event.getProtocol()).isRequiresAuthentication())
            FlvTag.addBasicAuthorization(server, event.getProtocol(), header);
        if (body != null && (body.length > 0 || header.getField("Content-Length") != null || isChunked(header)))
        {
            header.removeField("Transfer-Encoding");
            header.setField("Content-Length", String.valueOf(body.length));
        }
        final CountingOutputStream out = remote.getOutputStream();
        out.writeHeaders(header, body != null && body.length > 0);
        if (body != null)
            out.write(body);
        out.flush();
        event.setRequestCompleteTime(new Date());
    }

    /**
     * Reads the header of the response, past any interim 1xx answers but 101.
     */
    public HeaderParseResult readResponseHeader() throws IOException
    {
        final HttpHeaderReader in = remote.getInputStream();
        HttpFields response;
        do
        {
            in.setSkipLeadingBlankLines();
            response = in.readHeaders(true);
            if (response.isEmpty())
                throw new RemoteServerClosedConnectionException("The server closed the connection without a response");
        } while (response.getResponseStatus() >= 100 && response.getResponseStatus() < 200 && response.getResponseStatus() != 101);
        event.setResponseBeginTime(new Date(response.getReceiveTime()));
        event.setResponseHeader(response);
        event.setResponseHeaderSize((int) response.getRawSize());
        server.fireReceivedResponseHeader(event);
        final String connection = response.getField("Connection");
        final boolean keepAlive = reusable && (response.getHttpVersion() >= 1.1 ? !"close".equalsIgnoreCase(connection) : "keep-alive".equalsIgnoreCase(connection));
        return new HeaderParseResult(response, keepAlive, isChunked(response));
    }

    /**
     * Sends the response to the client and finishes the transaction.
     *
     * @param keepAlive whether the server connection may stay open
     * @param bodyless whether the response has no body, whatever its header says
     * @return whether the client may send another request on its connection
     */
    public boolean forwardResponse(HttpFields request, HttpFields response, boolean keepAlive, boolean chunked, boolean bodyless)
            throws IOException
    {
        final long length = response.getLongField("Content-Length");
        final boolean closeDelimited = !bodyless && !chunked && length < 0;
        final String clientConnection = request.getField("Connection") != null ? request.getField("Connection") : request.getField("Proxy-Connection");
        final boolean clientKeepAlive = !closeDelimited && (request.getHttpVersion() >= 1.1 ? !"close".equalsIgnoreCase(clientConnection)
                : "keep-alive".equalsIgnoreCase(clientConnection));
        final CountingOutputStream out = clientOut;
        final HttpFields header = response.clone();
        if (!clientKeepAlive && !(out instanceof Http2OutputStream))
            header.setField("Connection", "close");

        final InputStream in = bodyless ? InputStream.nullInputStream()
                : chunked ? new ChunkedInputStream(remote.getInputStream())
                : closeDelimited ? remote.getInputStream() : new LimitedInputStream(remote.getInputStream(), length);
        if (event.isBufferResponseBody() && !bodyless)
        {
            byte[] body = read(in);
            if (event.isWantResponseBodyDecoded() && response.getField("Content-Encoding") != null)
            {
                try
                {
                    body = BodyDecoder.decode(body, response.getField("Content-Encoding"));
                    header.removeField("Content-Encoding");
                    event.setResponseBodyDecoded(true);
                }
                catch (IOException e)
                {
                    // a coding that can't be undone leaves the body as it came
                }
            }
            event.setResponseSize(body.length);
            event.setReceivingBuffer(body);
            event.setReceivingBufferLength(body.length);
            server.fireReceivingResponseBody(event, body, body.length);
            server.fireReceivedResponse(event);
            final byte[] sent = event.getReceivingBuffer() != null ? event.getReceivingBuffer() : body;
            header.removeField("Transfer-Encoding");
            header.setField("Content-Length", String.valueOf(sent.length));
            out.writeHeaders(header, sent.length > 0);
            out.write(sent);
        }
        else
        {
            out.writeHeaders(header, !bodyless && length != 0);
            if (streaming)
                out.flush();
            final OutputStream body = chunked && !(out instanceof Http2OutputStream) ? new ChunkedOutputStream(new NonClosingOutputStream(out)) : out;
            final byte[] buffer = new byte[BUFFER_SIZE];
            long total = 0;
            int n;
            while ((n = in.read(buffer)) > 0)
            {
                body.write(buffer, 0, n);
                if (streaming)
                    body.flush();
                total += n;
                event.setResponseSize((int) total);
                event.setReceivingBuffer(buffer);
                event.setReceivingBufferLength(n);
                server.fireReceivingResponseBody(event, buffer, n);
            }
            if (body != out)
                body.close();
            server.fireReceivedResponse(event);
        }
        out.markBodySent();
        out.flush();
        event.setReceivingBuffer(null);
        event.setReceivingBufferLength(0);
        event.setEndTime(new Date());
        if (!keepAlive || closeDelimited)
            remote.close();
        server.fireTransactionComplete(event);
        return clientKeepAlive;
    }

    private boolean isBodyless(HttpFields request, HttpFields response)
    {
        final int status = response.getResponseStatus();
        return "HEAD".equalsIgnoreCase(request.getRequestMethod()) || status < 200 || status == 204 || status == 304;
    }

    private static boolean isChunked(HttpFields fields)
    {
        final String encoding = fields.getField("Transfer-Encoding");
        return encoding != null && encoding.toLowerCase().contains("chunked");
    }

    private static byte[] read(InputStream in) throws IOException
    {
        return in.readAllBytes();
    }

    /**
     * Reads no more than a number of bytes from a stream, and leaves the stream open.
     */
    private static final class LimitedInputStream extends InputStream
    {
        private final InputStream in;
        private long remaining;

        LimitedInputStream(InputStream in, long length)
        {
            this.in = in;
            this.remaining = length;
        }

        @Override
        public int read() throws IOException
        {
            final byte[] b = new byte[1];
            return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
        }

        @Override
        public int read(byte[] b, int off, int len) throws IOException
        {
            if (remaining <= 0)
                return -1;
            final int n = in.read(b, off, (int) Math.min(len, remaining));
            if (n < 0)
                throw new RemoteServerClosedConnectionException("The connection closed before the whole body arrived");
            remaining -= n;
            return n;
        }
    }

    /**
     * Lets a chunked encoder write its last chunk without closing the stream under it.
     */
    private static final class NonClosingOutputStream extends java.io.FilterOutputStream
    {
        NonClosingOutputStream(OutputStream out)
        {
            super(out);
        }

        @Override
        public void write(byte[] b, int off, int len) throws IOException
        {
            out.write(b, off, len);
        }

        @Override
        public void close() throws IOException
        {
            flush();
        }
    }
}
