/*
 * Holds one client's channel toward the target and forwards datagrams in both directions, directly
 * or as throttled tasks. Each call stamps lastActivity, which the server's eviction scan compares
 * against its idle threshold.
 */
package com.xk72.proxy.forwarding;

import java.io.IOException;
import java.net.SocketAddress;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;

/**
 * Manages a UDP session between a Client and Target host. UDP is connectionless so the term 'session' here is a conceptual arrangement for keeping track of
 * datagrams between two hosts.
 */
public final class DatagramSession {

    private DatagramForwardingProxyServer server;
    private final DatagramChannel channel;
    private final SocketAddress clientAddress;
    private final SocketAddress targetAddress;
    /**
     * Zero until the first send or receive; the server calls sendToTarget right after creating a
     * session.
     */
    private long lastActivity;

    public DatagramSession(DatagramForwardingProxyServer server, DatagramChannel channel, SocketAddress clientAddress, SocketAddress targetAddress) {
        this.server = server;
        this.channel = channel;
        this.clientAddress = clientAddress;
        this.targetAddress = targetAddress;
    }

    /**
     * Uses the server's shared buffer; it must be cleared and flipped here because receive leaves
     * the buffer ready for writing.
     */
    public final void receiveFromTarget(ByteBuffer buffer) throws IOException {
        buffer.clear();
        channel.receive(buffer);
        buffer.flip();
        if (this.server.throttling) {
            this.server.submit(new DatagramSendTask(this.server, this.server.channel, this.clientAddress, buffer, false));
        } else {
            // Replies go out through the server's bound channel, so the client sees them come from
            // the port it originally sent to.
            this.server.channel.send(buffer, this.clientAddress);
        }
        lastActivity = System.currentTimeMillis();
    }

    /**
     * The caller passes a buffer just filled by receive; flipping limits the send to the received
     * bytes.
     */
    public final void sendToTarget(ByteBuffer buffer2) throws IOException {
        buffer2.flip();
        if (this.server.throttling) {
            this.server.submit(new DatagramSendTask(this.server, this.channel, this.targetAddress, buffer2, true));
        } else {
            channel.send(buffer2, targetAddress);
        }
        lastActivity = System.currentTimeMillis();
    }

    /**
     * Closing the channel also cancels its selector registration.
     */
    public final void close() throws IOException {
        channel.close();
    }

    public final long getLastActivity() {
        return lastActivity;
    }

    public final SocketAddress getClientAddress() {
        return clientAddress;
    }

}
