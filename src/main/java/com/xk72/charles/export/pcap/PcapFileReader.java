/*
 * Parses a classic pcap capture one record at a time and turns Ethernet frames carrying IPv4 TCP
 * segments into TcpPacket objects. The constructor reads the global header, deciding from the
 * magic whether record header fields are byte-swapped, and rejects any link type but Ethernet.
 * Each readPacket call reads one record and returns PcapRecord.END when the file ends cleanly
 * before a record, null for a skipped record, or a TcpPacket. Packet bytes themselves are decoded
 * in network byte order through a bit stream, whatever the swap flag says. The caller closes the
 * reader.
 */
package com.xk72.charles.export.pcap;

import com.xk72.io.BitInputStream;
import com.xk72.io.PassthroughBitInputStream;

import java.io.BufferedInputStream;
import java.io.ByteArrayInputStream;
import java.io.DataInputStream;
import java.io.EOFException;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class PcapFileReader {

    private static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.export.pcap.PcapFileReader");

    // magic numbers as returned by readInt, i.e. sign-extended
    private static final long PCAP_MAGIC                    = -1582119980L; // 0xa1b2c3d4
    private static final long PCAP_MAGIC_SWAPPED            = -725372255L;  // 0xd4c3b2a1

    private static final int LINKTYPE_ETHERNET              = 1;

    private final DataInputStream input;
    private final long magic;
    private final long linkType;
    /**
     * Total file size, used only as an upper bound when checking a record's captured length.
     */
    private final long fileLength;

    /**
     * Set when the magic appears byte-reversed; every header field read after it through readInt
     * and readUnsignedShort is then reversed.
     */
    private boolean swapped;

    PcapFileReader(File selectedFile) throws IOException {
        fileLength = selectedFile.length();
        input = new DataInputStream(new BufferedInputStream(new FileInputStream(selectedFile)));
        // Read without the swap helpers, since the byte order is not known until the magic has
        // been compared.
        magic = input.readInt();
        if (magic == PCAP_MAGIC) {
            // ok
        } else if (magic == PCAP_MAGIC_SWAPPED) {
            swapped = true;
        } else {
            throw new IOException("Not a valid pcap file");
        }

        readUnsignedShort(); // major version number
        readUnsignedShort(); // minor version number
        readInt(); // timezone, always 0?
        readInt(); // timestamps, always 0?
        readInt(); // snaplen (max length saved portion of each packet)
        linkType = readInt();
        if (this.linkType != LINKTYPE_ETHERNET) {
            throw new IOException("Only Ethernet pcap files are supported");
        }
    }

    public PcapRecord readPacket() throws IOException {
        long tsSeconds;
        long tsMicroseconds;
        int capturedLength;
        int originalLength;

        try {
            // EOF on the first field means the file ended between records, which is the normal
            // end; an EOF in any later header field propagates to the caller.
            tsSeconds = readInt();
        } catch (EOFException e) {
            return PcapRecord.END;
        }
        tsMicroseconds = readInt();
        capturedLength = readInt();
        originalLength = readInt();

        // A negative length, or one larger than the whole file, cannot be real, so the record is
        // rejected before the buffer is allocated.
        if (capturedLength < 0 || capturedLength > fileLength) {
            throw new IOException("Invalid pcap packet length: " + capturedLength);
        }

        byte[] data = new byte[capturedLength];
        input.read(data);
        // The capture cut this frame short, so its payload would be incomplete and the record is
        // skipped.
        if (capturedLength < originalLength) {
            return null;
        }

        try (BitInputStream dataInput = new PassthroughBitInputStream(new ByteArrayInputStream(data))) {
            if (this.linkType == LINKTYPE_ETHERNET) {
                // Skips the 14-byte Ethernet header: destination and source MAC, then the
                // EtherType, of which only 0x800 (IPv4) is kept.
                byte[] destMAC = new byte[6];
                byte[] sourceMAC = new byte[6];
                dataInput.read(destMAC);
                dataInput.read(sourceMAC);
                
                int etherType;
                if ((etherType = dataInput.readUnsignedShort()) != 0x800) { // IP
                    if (logger.isDebugEnabled()) logger.debug("PCAP importer: Only IP packets supported: " + etherType);
                    return null;
                }
            } else {
                // other link types are not parsed
                return null;
            }

            // IP (rfc791)

            int version;
            if ((version = dataInput.readBits(4)) != 4) {
                System.err.println("PCAP importer: Only IPv4 supported: " + version);
                return null;
            }

            // The IHL field counts 32-bit words, e.g. 5 gives 20 bytes; the value is used only to
            // work out the TCP payload length below.
            int internetHeaderLength = dataInput.readBits(4) * 4;

            dataInput.readUnsignedByte(); // typeOfService

            int totalLength = dataInput.readUnsignedShort(); // Total length, octets
            dataInput.readUnsignedShort(); // ID

            dataInput.readBoolean(); // Flag: Reserved
            dataInput.readBoolean(); // Flag: Don't Fragment
            dataInput.readBoolean(); // Flag: More Fragments

            // Offset within the original datagram in 8-byte units; a non-zero value marks a later
            // fragment, which is skipped once the addresses are read, while a first fragment
            // (offset 0) is still parsed.
            int fragmentOffset = dataInput.readBits(13);
            dataInput.readUnsignedByte(); // Time to Live
            int protocol = dataInput.readUnsignedByte();
            dataInput.readUnsignedShort(); // header checksum
            byte[] sourceAddress = new byte[4];
            byte[] destAddress = new byte[4];
            dataInput.read(sourceAddress);
            dataInput.read(destAddress);

            if (fragmentOffset != 0) {
                System.err.println("PCAP importer: Fragmented packet not supported");
                return null;
            }

            // Internet data

            switch (protocol) {
                // Only TCP continues; UDP falls through to default and, like every other protocol,
                // yields null.
                case 6: // TCP, RFC 793
                    break;
                case 17: // UDP, RFC 768
                default:
                    return null;
            }

            // TCP

            int sourcePort;
            int destPort;
            long sequenceNumber;
            long acknowledgementNumber;
            boolean urgentFlag;
            boolean acknowledgementFlag;
            boolean pushFunctionFlag;
            boolean resetFlag;
            boolean synchronizeFlag;
            int window;
            int urgentPointer;
            byte[] data2;

            // The TCP header is read straight after the IPv4 destination address; of its fields
            // only the ports, sequence number, data offset and SYN flag reach the result.
            sourcePort = dataInput.readUnsignedShort();
            destPort = dataInput.readUnsignedShort();
            // Sequence Number: 32 bits
            sequenceNumber = dataInput.readInt();
            // Acknowledgment Number: 32 bits
            acknowledgementNumber = dataInput.readInt();
            // Data Offset: 4 bits
            int tcpHeaderLength = dataInput.readBits(4) * 4;
            // 4 bits reserved
            dataInput.readBits(4);
            // CWR: 1 bit
            dataInput.readBoolean();
            // ECE: 1 bit
            dataInput.readBoolean();
            // URG: 1 bit
            urgentFlag = dataInput.readBoolean();
            // ACK: 1 bit
            acknowledgementFlag = dataInput.readBoolean();
            // PSH: 1 bit
            pushFunctionFlag = dataInput.readBoolean();
            // RST: 1 bit
            resetFlag = dataInput.readBoolean();
            // SYN: 1 bit: Sync sequence numbers
            synchronizeFlag = dataInput.readBoolean();
            // FIN: 1 bit
            dataInput.readBoolean();
            // Window: 16 bits
            window = dataInput.readUnsignedShort();
            // Checksum: 16 bits
            dataInput.readUnsignedShort();
            // Urgent Pointer: 16 bits
            urgentPointer = dataInput.readUnsignedShort();
            // A data offset below 5 words (20 bytes) is not a valid TCP header, so the record is
            // skipped instead of skipping a negative count of option bytes.
            if (tcpHeaderLength < 20) {
                return null;
            }
            // Options: variable
            dataInput.skipAlignedBytes(tcpHeaderLength - 20);

            // Uses the IP total length, not the captured length, so bytes after the datagram in
            // the frame, such as Ethernet padding, are not taken as payload; e.g. total 1500, IP
            // header 20 and TCP header 32 give 1448 bytes.
            int dataLength = totalLength - internetHeaderLength - tcpHeaderLength;
            if (dataLength < 0) {
                return null;
            }
            data2 = new byte[dataLength];
            dataInput.read(data2);

            TcpPacket out = new TcpPacket();
            // Converts to milliseconds, e.g. 12 s and 345678 µs give 12345 ms; the sub-millisecond
            // part is dropped.
            out.timestamp = tsSeconds * 1000L + tsMicroseconds / 1000;
            out.sourceAddressBytes = sourceAddress;
            out.destAddressBytes = destAddress;
            out.sourcePort = sourcePort;
            out.destPort = destPort;
            out.syn = synchronizeFlag;
            // Kept as the raw signed 32-bit value; TcpStream later widens it per direction with
            // SequenceExtender.
            out.sequence = (int) sequenceNumber;
            out.payload = data2;
            return out;
        }
    }

    public void close() throws IOException {
        input.close();
    }

    private int readUnsignedShort() throws IOException {
        if (swapped) {
            return swapShort(input.readUnsignedShort());
        } else {
            return input.readUnsignedShort();
        }
    }

    private int readInt() throws IOException {
        if (swapped) {
            return swapInt(input.readInt());
        } else {
            return input.readInt();
        }
    }

    /**
     * Reverses the four bytes, e.g. 0x11223344 becomes 0x44332211; the unsigned shift keeps the
     * top byte from spreading sign bits into the result.
     */
    private static int swapInt(int value) {
        return    (value >>> 24) |
                ((value >>  8) & 0xff00) |
                ((value <<  8) & 0xff0000) |
                ((value << 24));
    }

    /**
     * Reverses the two low bytes, e.g. 0x1234 becomes 0x3412, then sign-extends from bit 15.
     */
    private static int swapShort(int value) {
        value = ((value >>> 8) & 0xff) | ((value << 8) & 0xff00);
        if ((value & 0x8000l) != 0) {
            value |= 0xffffffffffff0000l;
        }
        return value;
    }

}
