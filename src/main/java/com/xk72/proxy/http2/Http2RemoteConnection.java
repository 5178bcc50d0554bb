package com.xk72.proxy.http2;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.RemoteConnection;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;

/**
 * One stream of an HTTP/2 connection to a server, as the connection for one request: the request
 * goes out on the stream and the response comes back on it. It serves one request only.
 */
public final class Http2RemoteConnection implements RemoteConnection {
    private final ConnectRemoteConnection connection;
    private final FlowWindow response;
    private final Http2OutputStream request;

    /**
     * @param connection the HTTP/2 connection to the server
     */
    public Http2RemoteConnection(ConnectRemoteConnection connection, FlowWindow response, Http2OutputStream request) {
        this.connection = connection;
        this.response = response;
        this.request = request;
    }

    @Override
    public void connect(ProxyEvent event) {
        connection.populateEvent(event);
    }

    @Override
    public void sendRequest(ProxyEvent event) {
        connect(event);
    }

    @Override
    public boolean matches(ProxyEvent event) {
        return false;
    }

    @Override
    public boolean isConnected() {
        return connection.isConnected();
    }

    @Override
    public boolean isAlive() {
        return connection.isConnected() && response.getResetErrorCode() < 0;
    }

    @Override
    public boolean isReusable() {
        return false;
    }

    @Override
    public void reuse(ProxyEvent event) {
        connect(event);
    }

    @Override
    public boolean supportsKeepAlive() {
        return false;
    }

    @Override
    public void populateEvent(ProxyEvent event) {
        connection.populateEvent(event);
    }

    @Override
    public boolean isHttpProxied() {
        return false;
    }

    @Override
    public boolean isSecure() {
        return connection.isSecure();
    }

    @Override
    public void onIdle() {
    }

    @Override
    public HttpHeaderReader getInput() {
        return response;
    }

    @Override
    public CountingOutputStream getOutput() {
        return request;
    }

    @Override
    public HttpHeaderReader getInputStream() {
        return response;
    }

    @Override
    public CountingOutputStream getOutputStream() {
        return request;
    }

    /**
     * Resets the stream.
     */
    @Override
    public void terminate(ProxyEvent event) {
        response.reset(8, Http2ProxyHandler.Http2EndPoint.EndPointType.CLIENT);
        close();
    }

    /**
     * Ends the stream, not the connection.
     */
    @Override
    public void close() {
        request.close();
        response.close();
    }
}
