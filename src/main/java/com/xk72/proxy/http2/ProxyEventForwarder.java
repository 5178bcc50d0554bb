/*
 * Passes every proxy event from a stream back to the owning handler's listeners.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.ProxyEvent;

final class ProxyEventForwarder implements ProxyEventListener {
    private Http2ProxyHandler handler;

    ProxyEventForwarder(Http2ProxyHandler handler) {
        this.handler = handler;
    }

    @Override
    public final void onProxyEvent(ProxyEvent event) {
        handler.fireProxyEvent(event);
    }
}
