/*
 * Callback that receives connection sockets and a notice of shutdown.
 */
package com.xk72.proxy.http;

import java.net.Socket;

public interface ConnectionListener
{
    /**
     * Connection socket
     */
    public void onSocket(Socket socket);

    public void onShutdown();

}
