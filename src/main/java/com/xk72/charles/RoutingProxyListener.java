package com.xk72.charles;

import com.xk72.proxy.ProxyListenerGroup;

/**
 * Hands the proxy's events to the ProxyManager's recorder, ahead of the other listeners.
 */
final class RoutingProxyListener extends ProxyListenerGroup {
    RoutingProxyListener(ProxyManager proxyManager) {
        addListener(proxyManager.sessionModel);
    }
}
