/*
 * A SOCKS client whose own link to the SOCKS server is opened by the owning ProxyBase's
 * connectDirect. That link therefore gets the same socket creation as any other outgoing
 * connection, including the throttling choice in ThrottledProxy.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ProxySocket;
import com.xk72.proxy.socks.SOCKSProxyClient;

import java.io.IOException;
import java.net.InetAddress;

final class ChainedSocksSocket extends SOCKSProxyClient {
    private ProxyBase outerProxy;

    ChainedSocksSocket(ProxyBase outerProxy, InetAddress host, int port) {
        super(host, port);
        this.outerProxy = outerProxy;
    }

    @Override
    protected final ProxySocket openSocket(String protocol, InetAddress inetAddr,
                                  String host, int port) throws IOException {
        return outerProxy.connectDirect(protocol, inetAddr, host, port);
    }
}
