/*
 * Runs the proxy in transparent mode, handling requests through TransparentProxyRoute. Each socket
 * returned by connectDirect is remembered, and allowConnection rejects an incoming connection that
 * comes from one of those sockets, meaning the proxy is connecting to itself; that client gets an
 * error response. main starts it on the port given as the only argument.
 */
package com.xk72.proxy.transparent;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxySocket;
import com.xk72.proxy.ProxyErrorResponses;
import com.xk72.proxy.TransactionHandler;
import com.xk72.proxy.server.SocketProxyServer;

import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.ArrayList;
import java.util.List;

public class TransparentProxyServer extends SocketProxyServer {

    public static void main(String[] args) throws IOException {
        // Exactly one argument, the port, is required; otherwise usage is printed and the process
        // exits with status 1.
        if (args.length != 1) {
            System.err.println("Usage: java TransparentProxyServer <port>");
            System.exit(1);
        }
        int port = Integer.parseInt(args[0]);
        TransparentProxyServer s = new TransparentProxyServer();
        s.start(port);
        System.out.println("Started transparent proxy on " + port);
    }

    public TransparentProxyServer() {
        setTransparent(true);
    }

    @Override
    protected final TransactionHandler getConnectionHandler() {
        return new TransparentProxyRoute(this, Connection.Route.HTTP);
    }

    /**
     * Check for connections that originate from the local machine and are connected via the proxy.
     */
    @Override
    protected final boolean allowConnection(Socket socket) {

        // Locks the same list that connectDirect adds to, so the scan never overlaps an add.
        List<Socket> ls = sockets;
        synchronized (ls) {
            for (Socket s : sockets) {
                if (socket.getPort() == s.getLocalPort()) {
                    if (socket.getInetAddress().equals(s.getLocalAddress())) {
                        // we've got a connection from the local machine
                        try {
                            ProxyErrorResponses.writeErrorResponse(null, new ReentrantSocketException(), socket.getOutputStream());
                        } catch (IOException ignored) {
                        }
                        // An IOException while writing the error is ignored; the connection is
                        // refused either way.
                        return false;
                    }
                }
            }
        }

        return super.allowConnection(socket);
    }

    private final List<Socket> sockets = new ArrayList<>();

    @Override
    public final ProxySocket connectDirect(String socksHost, InetAddress onlyLocalAddress, String uid, int socksPort) throws IOException {
        ProxySocket s = super.connectDirect(socksHost, onlyLocalAddress, uid, socksPort);
        synchronized (sockets) {
            // Recording every direct socket is what lets allowConnection spot connections that
            // loop back from this proxy.
            sockets.add(s);
        }
        return s;
    }

}
