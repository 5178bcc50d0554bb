/*
 * Runs a SOCKS server on the SslInterceptor base in transparent mode, creating one
 * SOCKSServerHandler per connection. It holds the intercept switches, explicit ports and port
 * ranges, which the handler reads directly when it picks a route for each request. main starts it
 * on port 1080 unless a port is given as the first argument.
 */
package com.xk72.proxy.socks.server;

import com.xk72.proxy.TransactionHandler;
import com.xk72.proxy.ssl.intercept.SslInterceptor;

import java.io.IOException;

public class SOCKSProxyServer extends SslInterceptor {

    /**
     * Package-private so SOCKSServerHandler.shouldIntercept can read them without getters.
     */
    boolean interceptEnabled, defaultPortsEnabled;

    /**
     * interceptPortRanges holds flattened inclusive pairs: low, high, low, high.
     */
    int[] interceptPorts, interceptPortRanges;

    public SOCKSProxyServer() {
        setTransparent(true);
    }

    public static void main(String[] args) throws IOException {
        int port = 1080;

        if (args.length > 0) {
            // A non-numeric argument makes parseInt throw NumberFormatException before the server
            // starts.
            port = Integer.parseInt(args[0]);
        }

        SOCKSProxyServer proxyServer = new SOCKSProxyServer();
        proxyServer.start(port);

        System.out.println("Started SOCKS proxy on " + port);
    }

    @Override
    protected final TransactionHandler getConnectionHandler() {
        // This instance serves both as the settings source and as the SocketProxyServer the
        // handler works with.
        return new SOCKSServerHandler(this, this);
    }

    public final void setInterceptEnabled(boolean sslInterceptEnabled) {
        this.interceptEnabled = sslInterceptEnabled;
    }

    public final void setInterceptPorts(int[] sslInterceptPorts) {
        this.interceptPorts = sslInterceptPorts;
    }

    public final void setInterceptPortRanges(int[] sslInterceptPortRanges) {
        this.interceptPortRanges = sslInterceptPortRanges;
    }

    public final void setDefaultPortsEnabled(boolean defaultPortsEnabled) {
        this.defaultPortsEnabled = defaultPortsEnabled;
    }
}
