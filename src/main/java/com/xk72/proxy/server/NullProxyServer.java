/*
 * A BaseProxyServer whose stop method does nothing.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.core.BaseProxyServer;

public final class NullProxyServer extends BaseProxyServer {
    @Override
    public final void stop() {
    }
}
