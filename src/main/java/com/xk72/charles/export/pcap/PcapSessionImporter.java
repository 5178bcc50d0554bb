/*
 * Imports a pcap capture into a Session in two passes. First, groupStreams reads every record and
 * sorts the TCP packets into one TcpStream per connection. Then each stream replays its traffic
 * into the session, after which the session's children are sorted. When no session is passed, a
 * new one is created and returned.
 */
package com.xk72.charles.export.pcap;

import com.xk72.charles.export.ExportConverters;
import com.xk72.charles.model.Session;

import java.io.EOFException;
import java.io.File;
import java.io.IOException;
import java.util.HashMap;
import java.util.Map;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public final class PcapSessionImporter implements ExportConverters {

    private static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.export.pcap.PcapSessionImporter");

    public PcapSessionImporter() {
        super();
    }

    @Override
    public Session readSessionInto(File selectedFile, Session out) throws IOException {
        Map<ConnectionKey, TcpStream> streams = groupStreams(selectedFile);

        if (out == null) {
            out = new Session();
        }
        for (TcpStream stream : streams.values()) {
            logger.debug("Analysing stream: " + stream.getKey());
            stream.populateSession(out);
        }

        out.sortChildren(true);
        return out;
    }

    private static Map<ConnectionKey, TcpStream> groupStreams(File selectedFile) throws IOException {
        PcapFileReader reader = new PcapFileReader(selectedFile);

        Map<ConnectionKey, TcpStream> out = new HashMap<>();

        PcapRecord packet = reader.readPacket();
        while (packet != PcapRecord.END) {
            // readPacket returns null for skipped records, which are passed over without ending
            // the loop.
            if (packet != null && packet instanceof TcpPacket) {
                TcpPacket tcpPacket = (TcpPacket) packet;

                ConnectionKey key = new ConnectionKey(tcpPacket.getSourceAddress(), tcpPacket.getDestAddress(),
                        tcpPacket.sourcePort, tcpPacket.destPort);

                // The first packet seen for a connection decides which side is the client. A
                // packet matching that key is outbound and one matching the reversed key is
                // inbound. For example, after A:5000 → B:80 creates the stream, a packet B:80 →
                // A:5000 misses the key, hits the reverse and is added as inbound.
                TcpStream stream = null;
                boolean outbound = true;
                if ((stream = out.get(key)) == null) {
                    ConnectionKey reverseKey = new ConnectionKey(key.serverAddress, key.clientAddress,
                            key.serverPort, key.clientPort);
                    stream = out.get(reverseKey);
                    outbound = false;
                }

                if (stream == null) {
                    stream = new TcpStream(key);
                    out.put(key, stream);
                    // Reset because the failed reverse lookup set it to false; a new stream's
                    // first packet is always outbound.
                    outbound = true;
                }

                if (outbound) {
                    stream.addOutPacket(tcpPacket);
                } else {
                    stream.addInPacket(tcpPacket);
                }

                if (logger.isTraceEnabled()) logger.trace("GOT PACKET from " + tcpPacket.getSourceAddress() + " to "
                        + tcpPacket.getDestAddress());
            }

            // An EOF partway through a record ends the import like a clean end of file, keeping
            // the packets already grouped.
            try {
                packet = reader.readPacket();
            } catch (EOFException e) {
                packet = PcapRecord.END;
            }
        }

        reader.close();

        return out;
    }

}
