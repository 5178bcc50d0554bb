/*
 * Runs the client side of a SOCKS5 handshake with an upstream proxy and returns the socket once
 * the proxy has agreed to tunnel to the destination. connect opens the socket through the
 * overridable openSocket, then negotiates a method, optionally runs RFC 1929 username/password
 * sub-negotiation, sends a CONNECT request and fully consumes the reply. Credentials come from the
 * setters and must be set before connect. Any refusal or unexpected reply byte ends the handshake
 * with an IOException.
 */
package com.xk72.proxy.socks;

import com.xk72.proxy.ProxySocket;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.IOException;
import java.net.Inet4Address;
import java.net.Inet6Address;
import java.net.InetAddress;

/**
 * Client side of a SOCKS5 handshake through an external SOCKS proxy.
 */
public class SOCKSProxyClient {

    /**
     * Fixed at construction and used for every connect call; the destination is carried in the
     * CONNECT request, never in the socket address.
     */
    private InetAddress proxyAddress;
    private int proxyPort;
    /**
     * Username/password is offered only when both are non-null.
     */
    private String username, password;

    public SOCKSProxyClient(InetAddress proxyAddress, int proxyPort) {
        this.proxyAddress = proxyAddress;
        this.proxyPort = proxyPort;
    }

    /**
     * An address in host takes precedence over hostname; hostname is still passed to openSocket as
     * the remote name.
     */
    public final ProxySocket connect(String sourceName, InetAddress host, String hostname, int port) throws IOException {

        ProxySocket outSocket = openSocket(sourceName, proxyAddress, hostname, proxyPort);

        DataOutputStream writer = new DataOutputStream(outSocket.getOutputStream());
        DataInputStream reader = new DataInputStream(outSocket.getInputStream());

        writer.writeByte(0x05); // SOCKS version 5

        // The greeting is 05 02 00 02 when both credentials are set, otherwise 05 01 00.
        if (username != null && password != null) {
            writer.writeByte(0x02); // send number of authentication methods supported
            writer.writeByte(0x00); // authentication method: none
            writer.writeByte(0x02); // authentication method: supports username/password authentication
        } else {
            writer.writeByte(0x01); // send number of authentication methods supported
            writer.writeByte(0x00); // authentication method: none
        }

        writer.flush();

        // The method-selection reply is two bytes: version, then the method the proxy chose.
        int socksVer = reader.readUnsignedByte();

        if (socksVer != 5) {
            throw new IOException("External SOCKS proxy version is incompatible: " + socksVer);
        }

        int authVer = reader.readUnsignedByte();

        // Only method 0 (none) or 2 (username/password) is accepted, so a reply of 0xFF (no
        // acceptable method) ends here.
        if (authVer != 0 && authVer != 2) {
            throw new IOException("Authentication required for external SOCKS proxy: " + authVer);
        }

        if (authVer == 2) {
            // go do authentication based on username/password, RFC 1929

            writer.writeByte(0x01); // SOCKS authentication sub-negotiation version
            // Lengths are char counts written as one byte, and writeBytes sends the low byte of
            // each char, so this expects single-byte characters and at most 255 of them.
            writer.writeByte(username.length());
            writer.writeBytes(username);
            writer.writeByte(password.length());
            writer.writeBytes(password);
            writer.flush();

            // The sub-negotiation reply is a version byte and a status byte; only status 0 means
            // success.
            socksVer = reader.readUnsignedByte();
            int status = reader.readUnsignedByte();

            if (status != 0) {
                throw new IOException("Authentication failed for external SOCKS proxy");
            }
        }

        // The request is VER, CMD, RSV, ATYP, address, then port.
        writer.writeByte(0x05); // SOCKS version 5
        writer.writeByte(0x01); // SOCKS command: connect
        writer.writeByte(0x00); // reserved

        if (host != null) {
            if (host instanceof Inet4Address) {
                writer.writeByte(0x01); // IPv4
                writer.write(host.getAddress());
            } else if (host instanceof Inet6Address) {
                writer.writeByte(0x04); // IPv6
                writer.write(host.getAddress());
            } else {
                throw new IllegalArgumentException("Invalid host address class provided to SOCKSProxyClient: " + host.getClass().getName());
            }
        } else if (hostname != null) {
            // A domain name is sent as a length byte followed by the name, leaving resolution to
            // the proxy.
            writer.writeByte(0x03); // domain name
            writer.writeByte(hostname.length());
            writer.writeBytes(hostname);
        } else {
            throw new IllegalArgumentException("Neither host address or name were provided to SOCKSProxyClient");
        }

        // writeShort sends the port big-endian, as SOCKS expects.
        writer.writeShort(port);
        writer.flush();

        reader.readUnsignedByte(); // SOCKS version, should be 5

        int status = reader.readUnsignedByte();

        // Codes 1 to 8 are the SOCKS5 reply codes; anything else is reported by number.
        if (status != 0) {
            switch (status) {
                case 1:
                    throw new IOException("External SOCKS proxy reports: general SOCKS server failure");

                case 2:
                    throw new IOException("External SOCKS proxy reports: connection not allowed by ruleset");

                case 3:
                    throw new IOException("External SOCKS proxy reports: Network unreachable");

                case 4:
                    throw new IOException("External SOCKS proxy reports: Host unreachable");

                case 5:
                    throw new IOException("External SOCKS proxy reports: Connection refused");

                case 6:
                    throw new IOException("External SOCKS proxy reports: TTL expired");

                case 7:
                    throw new IOException("External SOCKS proxy reports: Command not supported");

                case 8:
                    throw new IOException("External SOCKS proxy reports: Address type not supported");

                case 9:
                    throw new IOException("External SOCKS proxy reports: unknown error: " + status);

                default:
                    throw new IOException("External SOCKS proxy rejected connection with status: " + status);
            }
        }

        // The rest of the reply (RSV, ATYP, BND.ADDR, BND.PORT) must be fully read so the next
        // byte read from the socket is tunnelled data.
        reader.readUnsignedByte(); // reserved
        int rep_atyp = reader.readUnsignedByte(); // address type of following address

        switch (rep_atyp) {
            case 0x01: // IPv4
                reader.readUnsignedByte();
                reader.readUnsignedByte();
                reader.readUnsignedByte();
                reader.readUnsignedByte();
                break;

            case 0x03: // domain name
                // A domain-name bound address has a one-byte length prefix.
                int bytesToRead = reader.readUnsignedByte();
                for (int i = 0; i < bytesToRead; i++) {
                    reader.readUnsignedByte();
                }
                break;

            case 0x04: // IPv6
                for (int i = 0; i < 16; i++) {
                    reader.readUnsignedByte();
                }
                break;

            default:
                throw new IOException("Unsupported address type in connect reply: " + rep_atyp);
        }
        reader.readUnsignedShort(); // dst.port

        // The socket is now a raw tunnel to the destination.
        return outSocket;
    }

    /**
     * Opens the socket to the external SOCKS proxy; subclasses may override.
     */
    protected ProxySocket openSocket(String sourceName, InetAddress proxyHost, String remoteHostname, int proxyPort) throws IOException {
        // The default ignores sourceName and remoteHostname and opens a direct socket to the
        // proxy.
        return new ProxySocket(proxyHost, proxyPort);
    }

    /**
     * Takes effect only on later connect calls, and only when a username is also set.
     */
    public final void setPassword(String password) {
        this.password = password;
    }

    public final void setUsername(String username) {
        this.username = username;
    }
}
