/*
 * Sends one datagram on a given channel from a background thread, first blocking in the server's
 * global throttle and then in the upstream or downstream bandwidth throttle, and recording the
 * sent size.
 */
package com.xk72.proxy.forwarding;

import com.xk72.throttle.BandwidthThrottle;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * A Runnable that performs datagram transmission using the channel supplied to it, optionally throttling the data through DatagramForwardingProxyServer.
 */
public final class DatagramSendTask implements Runnable {

    private DatagramForwardingProxyServer server;
    private final DatagramChannel channel;
    private final SocketAddress address;
    private final byte[] data;
    private final boolean toTarget;

    public DatagramSendTask(DatagramForwardingProxyServer server, DatagramChannel channel, SocketAddress address, ByteBuffer buffer, boolean toTarget) {
        this.server = server;
        this.channel = channel;
        this.address = address;
        // The bytes are copied because the caller's buffer is cleared for the next receive before
        // this task runs; the copy covers everything up to the limit of the flipped buffer.
        this.data = new byte[buffer.limit()];
        buffer.get(this.data);
        this.toTarget = toTarget;
    }

    @Override
    public final void run() {
        try {
            if (this.server.throttling) {
                this.server.globalThrottle.throttle();
                // toTarget selects upstream for client-to-target datagrams and downstream for
                // replies.
                BandwidthThrottle trafficStats = this.toTarget ? this.server.upstreamStats : this.server.downstreamStats;
                trafficStats.throttle(this.data.length);
                trafficStats.record(this.data.length, System.currentTimeMillis());
            }
            this.channel.send(ByteBuffer.wrap(this.data), this.address);
        } catch (IOException e) {
            // A failed send is logged and dropped, so the executor thread stays available for
            // later tasks.
            DatagramForwardingProxyServer.log.warn(e.toString(), (Throwable)e);
        }
    }
}
