/*
 * Runs a TCP listener on its own non-daemon thread. Each accepted socket goes to a cached pool,
 * where a ConnectionHandler processes it with whatever getConnectionHandler returns at that
 * moment. serverSocket and serverThread are volatile because the caller's thread writes them while
 * the accept loop reads them. start can swap in a new socket while running, and stop clears both
 * fields. The loop uses those fields to tell a deliberate close from a real error.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.TransactionHandler;
import com.xk72.proxy.core.BaseProxyServer;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

/**
 * SocketProxyServer
 */
public abstract class SocketProxyServer extends BaseProxyServer implements Runnable {

    static final Logger LOG = LoggerFactory.getLogger(SocketProxyServer.class.getName());

    private volatile ServerSocket serverSocket;
    private volatile Thread serverThread;
    private boolean transparent;

    private boolean sslEnabled;

    private boolean enabled = true;

    private SocketAddress bindAddress;

    /*
    Number of connections currently being handled.
    */
    int activeConnections = 0;

    public final boolean isRunning() {
        return serverSocket != null;
    }

    public final void start(final int port) throws IOException {
        // Ports outside 0..65535 fall back to port 0, so the OS picks a free port. For example,
        // start(-1) binds an ephemeral port that getLocalPort then reports.
        if ((port < 0) || (port > 65535)) {
            start(new InetSocketAddress(0));
            return;
        }

        start(new InetSocketAddress(port));
    }

    public final void start(final SocketAddress localAddress) throws IOException {
        if (isRunning()) {
            // While running, a different address binds the new socket first and closes the old one
            // only afterwards. If binding fails, the old socket stays in use. The loop's pending
            // accept on the old socket then fails, the loop sees that the socket changed, and it
            // continues on the new one without logging. An equal address does nothing.
            if (!localAddress.equals(bindAddress)) {
                final ServerSocket oldSocket = serverSocket;
                serverSocket = createServerSocket(localAddress);
                this.bindAddress = localAddress;
                oldSocket.close();
            }
        } else {
            serverSocket = createServerSocket(localAddress);
            this.bindAddress = localAddress;
            serverThread = new Thread(this, getClass().getName());
            serverThread.setPriority(Thread.NORM_PRIORITY);
            serverThread.setDaemon(false);
            serverThread.start();
        }
    }

    private static ServerSocket createServerSocket(final SocketAddress bindAddress) throws IOException {
        final ServerSocket result = new ServerSocket();
        result.bind(bindAddress);
        return result;
    }

    protected abstract TransactionHandler getConnectionHandler();

    /**
     * Without an interceptor every client is accepted.
     */
    protected boolean allowConnection(Socket socket) {
        if (interceptor != null)
            return interceptor.accepts(socket.getInetAddress());
        return true;
    }

    /*
    The server thread accepts connections until stopped; each accepted
    connection is handled on a daemon thread from the pool.
    */
    @Override
    public void run() {
        final ExecutorService exec = Executors.newCachedThreadPool(new HandlerThreadFactory());
        try {
            while (true) {
                if (serverThread == null)
                    break;

                // variable instead of field, so a rebind can be detected below
                final ServerSocket s = this.serverSocket;

                try {
                    final Socket socket = s.accept();
                    exec.execute(new ConnectionHandler(this, socket, getConnectionHandler()));
                } catch (IOException iox) {
                    // A failed accept counts as deliberate when stop cleared serverThread or start
                    // replaced the socket. Only other failures are logged. The loop keeps
                    // accepting until it sees serverThread as null.
                    boolean deliberateStop =
                            (serverThread == null)
                            || (s != serverSocket);

                    if (!deliberateStop)
                        LOG.warn(iox.toString(), iox);
                }
            }
        } finally {
            // shutdown lets running handlers finish but takes no new work.
            exec.shutdown();
        }
    }

    @Override
    public final void stop() throws IOException {
        // Clearing serverThread before closing the socket makes the loop treat the resulting
        // accept failure as deliberate and then exit.
        if (serverThread != null) {
            serverThread.interrupt();
            serverThread = null;
        }

        if (serverSocket != null) {
            serverSocket.close();
            serverSocket = null;
        }
    }

    public final int getLocalPort() {
        return serverSocket.getLocalPort();
    }

    public final boolean isTransparent() {
        return transparent;
    }

    public final void setTransparent(final boolean b) {
        transparent = b;
    }

    public final boolean isSslEnabled() {
        return sslEnabled;
    }

    public final void setSslEnabled(final boolean sslEnabled) {
        this.sslEnabled = sslEnabled;
    }

    public final boolean isEnabled() {
        return enabled;
    }

    public void setEnabled(boolean enabled) {
        this.enabled = enabled;
    }
}
