package com.xk72.proxy.http2;

import com.xk72.proxy.ProxyEvent;

/**
 * Hears the events of the transactions on the streams of an HTTP/2 connection.
 */
public interface ProxyEventListener {

    void onProxyEvent(ProxyEvent event);

}
