/*
 * Presents a single HTTP/2 stream as a ProxyExchange, so code written for one connection per
 * exchange can run over a stream. Input is read from the stream's flow window and output goes
 * through its Http2OutputStream. Address and port queries go to the exchange of the underlying
 * connection.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyExchange;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;

import java.net.InetAddress;

public final class Http2StreamEndPoint implements ProxyExchange {
    private final ProxyExchange delegate;
    private final FlowWindow window;
    private final Http2OutputStream outputStream;

    public Http2StreamEndPoint(ProxyExchange delegate, FlowWindow window, Http2OutputStream outputStream) {
        this.delegate = delegate;
        this.window = window;
        this.outputStream = outputStream;
    }

    /**
     * No-op; timeouts are not applied per stream, and getTimeout always reports 0.
     */
    @Override
    public final void setTimeout(int n) {
    }

    @Override
    public final int getTimeout() {
        return 0;
    }

    public final FlowWindow getWindow() {
        return this.window;
    }

    public final Http2OutputStream getOutputStream() {
        return this.outputStream;
    }

    @Override
    public final InetAddress getLocalAddress() {
        return this.delegate.getLocalAddress();
    }

    @Override
    public final int getLocalPort() {
        return this.delegate.getLocalPort();
    }

    @Override
    public final InetAddress getRemoteAddress() {
        return this.delegate.getRemoteAddress();
    }

    @Override
    public final int getRemotePort() {
        return this.delegate.getRemotePort();
    }

    @Override
    public final void close() {
        // The window is closed before the output stream.
        this.window.close();
        this.outputStream.close();
    }

    @Override
    public final String describe() {
        // Reported as "http/1.1" for whatever consumes describe.
        return "http/1.1";
    }

    @Override
    public final void reportError(ProxyEvent event, int n, String description, Exception cause, boolean retry, boolean skipNotification) {
        // Every argument is ignored; any reported error resets the stream with code 2,
        // INTERNAL_ERROR in ErrorCodes, and no reset sender.
        this.window.reset(2, null);
    }

    @Override
    public final CountingOutputStream getOutput() {
        return this.outputStream;
    }

    @Override
    public final HttpHeaderReader getInput() {
        return this.window;
    }
}
