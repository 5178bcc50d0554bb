package com.xk72.proxy.http;

/**
 * Told when the tunnel to a server is open, to give the client the server's timeout, or when it
 * failed.
 */
public interface ConnectCallback
{
    void setTimeout(int timeout);

    void cancelTimeout();
}
