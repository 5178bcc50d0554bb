/*
 * Makes outgoing sockets optionally throttled. connectDirect asks the subclass's isThrottled about
 * each target and builds either a plain ProxySocket or a ThrottledRemoteConnection. Throttled
 * connections share one general throttle plus separate upload and download bandwidth throttles.
 * Those three live as long as the proxy. setThrottling and applySettings update all three
 * together, and release closes the two bandwidth throttles.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.throttling.ProxyServer;
import com.xk72.throttle.BandwidthThrottle;
import com.xk72.throttle.ThrottleSettings;
import com.xk72.throttle.ThrottledRemoteConnection;

import java.io.IOException;
import java.net.InetAddress;

public abstract class ThrottledProxy extends ProxyBase implements ProxyServer {
    private final com.xk72.throttle.Throttle throttle = new com.xk72.throttle.impl.DefaultThrottle();

    private final BandwidthThrottle uploadThrottle = new com.xk72.throttle.impl.DefaultBandwidthThrottle();

    private final BandwidthThrottle downloadThrottle = new com.xk72.throttle.impl.DefaultBandwidthThrottle();

    @Override
    public final void release() {
        super.release();
        uploadThrottle.close();
        downloadThrottle.close();
    }

    protected abstract boolean isThrottled(   String protocol, InetAddress inetAddress, String host, int port);

    /**
     * For links made by connectThroughProxy, the address and port here are the external proxy's
     * own, so isThrottled decides for the proxy hop rather than the final target.
     */
    @Override
    public com.xk72.proxy.ProxySocket connectDirect(String protocol, InetAddress inetAddress, String host, int port) throws IOException {
        return createSocket(inetAddress, port, isThrottled(protocol, inetAddress, host, port));
    }

    protected final com.xk72.proxy.ProxySocket createSocket(InetAddress addr, int port, boolean throttled) throws IOException {
        if (throttled)
            return new ThrottledRemoteConnection(addr, port, throttle, uploadThrottle, downloadThrottle);
        else
            return new com.xk72.proxy.ProxySocket(addr, port);
    }

    @Override
    public final void setThrottling(boolean b) {
        throttle.setEnabled(b);
        uploadThrottle.setEnabled(b);
        downloadThrottle.setEnabled(b);
    }

    @Override
    public final void applySettings(ThrottleSettings cfg) {
        throttle.configure(cfg.getGlobalSettings());
        uploadThrottle.configure(cfg.getUpstreamSettings());
        downloadThrottle.configure(cfg.getDownstreamSettings());
    }

}
