/*
 * Holds one decoded TCP segment as filled in by PcapFileReader: raw 4-byte IPv4 addresses, ports,
 * capture time in milliseconds, the SYN flag, the raw sequence number and the payload. The reader
 * leaves streamOffset unset, and TcpStream assigns it. The address getters build a new InetAddress
 * on each call.
 */
package com.xk72.charles.export.pcap;

import java.net.InetAddress;
import java.net.UnknownHostException;

final class TcpPacket extends PcapRecord {

    public byte[] sourceAddressBytes;
    public byte[] destAddressBytes;
    public int sourcePort;
    public int destPort;
    public long timestamp;
    public byte[] payload;
    public boolean syn;

    public int sequence;
    public long streamOffset;

    public final InetAddress getSourceAddress() {
        try {
            return InetAddress.getByAddress(this.sourceAddressBytes);
        } catch (UnknownHostException e) {
            // shouldn't ever happen
            throw new IllegalStateException("TCPPacket sourceAddress invalid length");
        }
    }

    public final InetAddress getDestAddress() {
        try {
            return InetAddress.getByAddress(this.destAddressBytes);
        } catch (UnknownHostException e) {
            // shouldn't ever happen
            throw new IllegalStateException("TCPPacket destAddress invalid length");
        }
    }

}
