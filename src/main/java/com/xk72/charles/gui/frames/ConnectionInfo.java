/*
 * Holds one row of connection state: the connection, its remote address, creation and activity
 * times, status and error counters, the transactions seen, and links to neighbouring entries. Most
 * mutable fields are volatile, so a write on one thread is seen by others; index is not.
 */
package com.xk72.charles.gui.frames;

import com.xk72.proxy.Connection;

import java.net.InetSocketAddress;
import java.util.Date;
import java.util.LinkedList;
import java.util.List;

class ConnectionInfo {

    /**
     * Time this entry was created
     */
    public final Date createdAt;

    public volatile Date lastActivity;

    /**
     * Reference to underlying connection
     */
    public final Connection connection;

    /**
     * Remote address
     */
    public final InetSocketAddress remoteAddress;

    public int index;

    public volatile boolean active = true;

    public volatile int status = 0;

    public volatile int errorCount = 0;

    public final List<ProxyAddress> transactions = new LinkedList<ProxyAddress>();

    public volatile ConnectionInfo previous;
    public volatile ConnectionInfo next;

    ConnectionInfo(Connection c, int index) {
        this.connection = c;
        // Address and port are copied into a new InetSocketAddress, so this entry keeps the
        // endpoint as it was at construction.
        this.remoteAddress = new InetSocketAddress(c.getRemoteEndpoint().getAddress(), c.getRemoteEndpoint().getPort());
        this.index = index;
        this.createdAt = new Date();
    }
}
