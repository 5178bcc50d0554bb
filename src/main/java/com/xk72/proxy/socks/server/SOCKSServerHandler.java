/*
 * Parses a SOCKS4, SOCKS4a or SOCKS5 CONNECT request from an accepted client, without
 * authentication, into a destination name or address plus a port. When interception is enabled and
 * the port matches the server's settings, it sends a success reply at once and passes the stream
 * to HostHeaderHandler for HTTP-level handling. Otherwise a TunnelProxyHandler forwards raw bytes,
 * and SOCKSReplyWriter sends the reply once the outbound connection succeeds or shuts down.
 * Exactly one of name and address is set for each request.
 */
package com.xk72.proxy.socks.server;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ProxyExchange;
import com.xk72.proxy.server.ProxyServerAware;
import com.xk72.proxy.server.SocketProxyServer;
import lombok.SneakyThrows;

import java.io.BufferedOutputStream;
import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.InetAddress;

public final class SOCKSServerHandler extends ProxyServerAware {

    /**
     * Read on every request, so setting changes apply to later connections.
     */
    private SOCKSProxyServer socksServer;

    public SOCKSServerHandler(SOCKSProxyServer socksServer, SocketProxyServer server) {
        super(server);
        this.socksServer = socksServer;
    }

    @Override
    public final void handle(ProxyExchange server) throws ProxyException, IOException {
        // Buffered so each reply leaves in one write; every reply path flushes.
        DataOutputStream output = new DataOutputStream(new BufferedOutputStream(server.getOutput()));
        DataInputStream input = new DataInputStream(server.getInput());

        int socksVersion = input.readUnsignedByte();

        // Any version of 5 or above takes the SOCKS5 path, for example 6; versions below 4 are
        // rejected.
        if (socksVersion >= 5) {
            handleSocks5(server, input, output);
        } else if (socksVersion == 4) {
            handleSocks4(server, input, output);
        } else {
            throw new ProxyException("Unsupported SOCKS client version: " + socksVersion);
        }
    }

    private void handleSocks5(ProxyExchange exchange, DataInputStream input, DataOutputStream output) throws ProxyException, IOException {
        String destinationName;
        InetAddress destinationAddress;
        destinationName = null;
        destinationAddress = null;

        // The greeting is NMETHODS followed by that many method bytes.
        int numAuthMethods = input.readUnsignedByte();
        for (int i = 0; i < numAuthMethods; i++) {
            // offered methods are skipped; no authentication is used
            input.readUnsignedByte();
        }

        // Method 0 is chosen whatever the client offered.
        output.writeByte(5); // VER
        output.writeByte(0); // METHOD
        output.flush();

        int ver = input.readUnsignedByte(); // VER
        int cmd = input.readUnsignedByte(); // CMD

        // BIND (2) and UDP ASSOCIATE (3) are refused.
        if (cmd != 1) {
            throw new ProxyException("SOCKS implementation only supports CONNECT command");
        }

        input.readUnsignedByte(); // RSV

        int atyp = input.readUnsignedByte(); // ATYP

        switch (atyp) {
            case 0x01: // IPv4
                byte[] ipv4Bytes = new byte[4];
                for (int i = 0; i < 4; i++) ipv4Bytes[i] = input.readByte();
                destinationAddress = AMFRPC.toInetAddress(ipv4Bytes);
                break;

            case 0x03: // domain
                // Each byte becomes one char, so non-ASCII bytes map directly to the first 256
                // code points.
                int domainLength = input.readUnsignedByte();
                StringBuffer domainString = new StringBuffer();
                for (int i = 0; i < domainLength; i++)
                    domainString.append((char) input.readUnsignedByte());
                destinationName = domainString.toString();
                break;

            case 0x04: // IPv6
                byte[] ipv6Bytes = new byte[16];
                for (int i = 0; i < 16; i++) ipv6Bytes[i] = input.readByte();
                destinationAddress = AMFRPC.toInetAddress(ipv6Bytes);
                break;

            default:
                throw new ProxyException("SOCKS proxy; unsupported address type: " + atyp);
        }

        // Read as an unsigned big-endian value, 0 to 65535.
        int destinationPort = input.readUnsignedShort();

        connect(exchange, output, destinationName, destinationAddress, destinationPort, 5);
    }

    private void handleSocks4(ProxyExchange exchange, DataInputStream input, DataOutputStream output) throws ProxyException, IOException {
        String destinationName;
        InetAddress destinationAddress;
        destinationName = null;
        destinationAddress = null;

        // After VN the SOCKS4 request is CD, DSTPORT, DSTIP, a null-terminated user ID, and for
        // SOCKS4a a null-terminated hostname.
        int cd = input.readUnsignedByte();
        if (cd != 1) {
            throw new ProxyException("SOCKS implementation only supports CONNECT command");
        }

        int destinationPort = input.readUnsignedShort();

        byte[] destinationAddressBytes = new byte[4];
        for (int i = 0; i < 4; i++) {
            destinationAddressBytes[i] = input.readByte();
        }

        // skip the null-terminated userid
        while (true) {
            int b = input.readUnsignedByte();
            if (b == 0) break;
        }

        if (destinationAddressBytes[0] == 0 && destinationAddressBytes[1] == 0 &&
                destinationAddressBytes[2] == 0 && destinationAddressBytes[3] != 0) {
            // read hostname
            StringBuffer hostnameBuffer = new StringBuffer();
            while (true) {
                int b = input.readUnsignedByte();
                if (b == 0) break;
                // a domain name is at most 255 bytes, as in the SOCKS5 domain address type
                if (hostnameBuffer.length() >= 255) {
                    throw new ProxyException("SOCKS proxy; destination hostname too long");
                }
                hostnameBuffer.append((char) b);
            }
            destinationName = hostnameBuffer.toString();
        } else {
            destinationAddress = AMFRPC.toInetAddress(destinationAddressBytes);
        }

        connect(exchange, output, destinationName, destinationAddress, destinationPort, 4);
    }

    private void connect(ProxyExchange exchange, DataOutputStream output, String destinationName, InetAddress destinationAddress, int destinationPort, int socksVersion) {
        // check for SSL intercept
        boolean sslIntercept = socksServer.interceptEnabled && shouldIntercept(destinationPort);

        if (sslIntercept) {
            // intercept
            connectIntercepted(exchange, output, destinationName, destinationAddress, destinationPort, socksVersion);

        } else {
            // not intercept
            connectDirect(exchange, output, destinationName, destinationAddress, destinationPort, socksVersion);
        }
    }

    /**
     * Checks the default web ports, then explicit ports, then inclusive ranges. With ranges {8000,
     * 8100, 9000, 9000}, 8050 matches the first pair and 9000 the second. A trailing odd element
     * is never read, because the loop stops once the index reaches the length.
     */
    private boolean shouldIntercept(int destinationPort) {
        if (socksServer.defaultPortsEnabled && (
                destinationPort == 80 ||
                        destinationPort == 8080 ||
                        destinationPort == 443 ||
                        destinationPort == 8443
        )) {
            return true;
        }

        if (socksServer.interceptPorts != null) {
            for (int p : socksServer.interceptPorts) {
                if (p == destinationPort) {
                    return true;
                }
            }
        }

        if (socksServer.interceptPortRanges != null) {
            // check ranges; note that range assignments are inclusive
            for (int range = 1; range < socksServer.interceptPortRanges.length; range += 2)
                if (socksServer.interceptPortRanges[range - 1] <= destinationPort && socksServer.interceptPortRanges[range] >= destinationPort)
                    // port is within specified range
                    return true;
        }

        return false;
    }

    private void connectIntercepted(ProxyExchange exchange, DataOutputStream output, String destinationName, InetAddress destinationAddress, int destinationPort, int socksVersion) {
        // write reply to client before handing the connection on
        writeReply(output, exchange.getRemoteAddress(), exchange.getRemotePort(), socksVersion);

        // hand the connection over to the HTTP handling route
        com.xk72.proxy.routing.HostHeaderHandler conn = new com.xk72.proxy.routing.HostHeaderHandler(server, Connection.Route.SOCKS_HTTP, destinationAddress, destinationName, destinationPort);
        // HostHeaderHandler reads the request bytes that follow the reply from the same exchange.
        conn.handle(exchange);
    }

    private void connectDirect(ProxyExchange exchange, DataOutputStream output, String destinationName, InetAddress destinationAddress, int destinationPort, int socksVersion) {
        // The reply is deferred: SOCKSReplyWriter writes success or failure only when the tunnel
        // reports its socket or shuts down.
        com.xk72.proxy.routing.TunnelProxyHandler connection = new com.xk72.proxy.routing.TunnelProxyHandler(server, Connection.Route.SOCKS, new SOCKSReplyWriter(this, output, socksVersion), destinationAddress, destinationName, destinationPort);
        connection.handle(exchange);
    }

    @SneakyThrows
    static void writeReply(DataOutputStream output, InetAddress localAddress, int localPort, int socksVersion) {
        if (socksVersion == 5) {
            // SOCKS5 response
            output.writeByte(5); // VER
            output.writeByte(0); // REP
            output.writeByte(0); // RSV

            // ATYP depends on the length of BND.ADDR
            byte[] addressBytes = localAddress.getAddress();
            // A SOCKS5 reply is 10 bytes for an IPv4 address and 22 for IPv6.
            if (addressBytes.length == 4) {
                output.writeByte(1); // ATYP = IPv4
            } else if (addressBytes.length == 16) {
                output.writeByte(4); // ATYP = IPv6
            } else {
                throw new IOException("Unsupported localAddress byte length: " + addressBytes.length);
            }

            // write address bytes
            output.write(addressBytes);

            // BND.PORT
            output.writeShort(localPort); // BND.PORT

        } else { // SOCKS4
            // The SOCKS4 reply is 8 bytes and carries only the first four address bytes, the width
            // of its DSTIP field.
            output.writeByte(0); // VN
            output.writeByte(90); // CD = request granted
            output.writeShort(localPort); // DSTPORT
            output.write(localAddress.getAddress(), 0, 4); // DSTIP
        }
        output.flush();
    }
}
