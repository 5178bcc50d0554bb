/*
 * Processes one accepted client socket on a pool thread. It counts the connection as active, asks
 * the server whether the peer address is allowed, and hands an allowed socket to the transaction
 * handler wrapped in a SocketConnection. Failures are logged, not propagated. The finally block
 * lowers the count and closes the socket whatever the outcome.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ProxyException;
import com.xk72.proxy.TransactionHandler;

import java.io.IOException;
import java.net.Socket;

final class ConnectionHandler implements Runnable {
    private Socket socket;
    private TransactionHandler listener;
    private SocketProxyServer server;

    ConnectionHandler(final SocketProxyServer server, final Socket socket,
                      final TransactionHandler handler) {
        this.server = server;
        this.socket = socket;
        this.listener = handler;
    }

    @Override
    public final void run() {
        try {
        	server.activeConnections++;
            if (server.allowConnection(socket))
                listener.handle(new SocketConnection(socket));
        } catch (Throwable t) {
            // For IOException and ProxyException the exception text goes after a tab in the
            // message line. Any other throwable logs only the fixed prefix, with the stack trace
            // passed separately.
            final StringBuilder b = new StringBuilder();
            b.append("SocketProxyServer.run");
            if (t instanceof IOException)
                b.append("\t").append(t);
            else if (t instanceof ProxyException)
                b.append("\t").append(t);
            SocketProxyServer.LOG.error(b.toString(), t);
        } finally {
        	server.activeConnections--;
            try {
                if (!socket.isClosed())
                    socket.close();
            } catch (IOException e) {
                // ignored
            }
        }
    }
}
