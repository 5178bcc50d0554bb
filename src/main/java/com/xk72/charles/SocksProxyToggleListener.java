/*
 * Forwards a property change to the SOCKS proxy server, switching its default ports on or off
 * according to the event's new value.
 */
package com.xk72.charles;

import com.xk72.proxy.socks.server.SOCKSProxyServer;

import java.beans.PropertyChangeEvent;
import java.beans.PropertyChangeListener;

final class SocksProxyToggleListener implements PropertyChangeListener {
    private SOCKSProxyServer server;

    SocksProxyToggleListener(SOCKSProxyServer server) {
        this.server = server;
    }

    @Override
    public final void propertyChange(PropertyChangeEvent event) {
        // The new value must be a Boolean; unboxing a null value throws NullPointerException.
        this.server.setDefaultPortsEnabled((Boolean) event.getNewValue());
    }
}
