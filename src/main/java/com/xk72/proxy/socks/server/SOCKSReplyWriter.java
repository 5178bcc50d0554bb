/*
 * Writes the SOCKS reply for a connection tunnelled without interception, once the outbound
 * attempt ends. A successful outbound socket produces a success reply carrying that socket's local
 * address and port. Shutdown instead produces a failure reply in the client's SOCKS version.
 */
package com.xk72.proxy.socks.server;

import com.xk72.proxy.http.ConnectionListener;
import lombok.SneakyThrows;

import java.io.DataOutputStream;
import java.net.Socket;

/**
 * this is the non-intercept handler
 */
final class SOCKSReplyWriter implements ConnectionListener {

    /**
     * The handler's buffered stream, so each reply reaches the client only when flushed.
     */
    private DataOutputStream output;
    private int version;

    SOCKSReplyWriter(SOCKSServerHandler handler, DataOutputStream output, int socksVersion) {
        this.output = output;
        this.version = socksVersion;
    }

    @Override
    @SneakyThrows
    public void onShutdown() {
        // SOCKS5 failure is 10 bytes: VER 5, REP 5 (connection refused), RSV 0, ATYP 1, four zero
        // address bytes, two zero port bytes.
        DataOutputStream dos = output;
        int ver = version;

        if (ver == 5) {
            dos.writeByte(0x05);
            dos.writeByte(0x05);
            dos.writeByte(0x00);
            dos.writeByte(0x01);
            dos.writeInt(0x00000000); // dst.address
            dos.writeShort(0x0000); // dst.port
        } else {
            // SOCKS4 puts the port before the address, and 0x5b is its rejected-or-failed code.
            dos.writeByte(0x00);
            dos.writeByte(0x5b); // server rejects
            dos.writeShort(0x0000); // dst.port
            dos.writeInt(0x00000000); // dst.address
        }
        dos.flush();
    }

    @Override
    public void onSocket(Socket socket) {
        // The outbound socket's local endpoint is reported to the client as the bound address.
        SOCKSServerHandler.writeReply(output, socket.getLocalAddress(), socket.getLocalPort(), version);
    }
}
