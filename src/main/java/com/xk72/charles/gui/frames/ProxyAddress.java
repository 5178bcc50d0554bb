/*
 * Value object for one remote endpoint: an address, a port and, for traffic through an external
 * proxy, that proxy's protocol. equals and hashCode use the same three fields, which lets the
 * connections table skip duplicate endpoints with List.contains, and toString supplies that
 * table's Connected To text.
 */
package com.xk72.charles.gui.frames;

import com.xk72.util.ObjectUtils;

final class ProxyAddress {

    private java.net.InetAddress address;
    private int port;
    private String protocol;

    ProxyAddress(java.net.InetAddress address, int port, String protocol) {
        super();
        this.address = address;
        this.port = port;
        this.protocol = protocol;
    }

    @Override
    public final int hashCode() {
        int hash = 31 + address.hashCode();
        hash = 31 * hash + (protocol == null ? 0 : protocol.hashCode());
        hash = 31 * hash + port;
        return hash;
    }

    @Override
    public final boolean equals(final Object object) {
        if (this == object) {
            return true;
        } else if (object == null) {
            return false;
        }

        final ProxyAddress proxyAddress = (ProxyAddress) object;
        return port == proxyAddress.port
                && address.equals(proxyAddress.address)
                && ObjectUtils.equal(protocol, proxyAddress.protocol);
    }

    @Override
    public final String toString() {
        // A plain endpoint prints as address:port, and a proxied one as "<protocol> proxy to
        // address:port".
        if (protocol == null) {
            return address + ":" + port;
        } else {
            return protocol + " proxy to " + address + ":" + port;
        }
    }

}
