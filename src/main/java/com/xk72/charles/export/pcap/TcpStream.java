/*
 * Rebuilds the two byte streams of one captured TCP connection and replays them as HTTP exchanges
 * into a Session. First, populateSession gives every packet a widened sequence offset per
 * direction and finds each side's SYN and highest payload end. It then copies the payloads into
 * one buffer per direction at their offsets from the SYN. The client buffer is parsed request by
 * request through HttpExchange, with the server buffer supplying responses and a
 * FixedSessionAccessor on the session registered as listener. Packet timestamps are looked up by
 * stream position to time each request and response.
 */
package com.xk72.charles.export.pcap;

import com.xk72.charles.model.FixedSessionAccessor;
import com.xk72.charles.model.Session;
import com.xk72.io.PositionInputStream;
import com.xk72.proxy.server.SocketProxyServer;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.ServerConnection;
import com.xk72.proxy.http.HttpConnectionFactory;
import com.xk72.proxy.http.HeaderParseResult;
import com.xk72.proxy.http.HttpExchange;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpUtils;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;
import com.xk72.proxy.io.NullOutputStream;
import com.xk72.proxy.lib.UrlUtil;

import java.io.ByteArrayInputStream;
import java.io.EOFException;
import java.io.IOException;
import java.net.MalformedURLException;
import java.net.URL;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

final class TcpStream {

    private static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.export.pcap.TCPStream");

    private final ConnectionKey key;
    /**
     * Client-to-server packets in capture order; inPackets holds the server-to-client ones.
     */
    private final List<TcpPacket> outPackets = new ArrayList<>();
    private final List<TcpPacket> inPackets = new ArrayList<>();

    TcpStream(ConnectionKey key) {
        this.key = key;
    }

    /**
     * Returns the capture time of the first packet, in list order, whose payload ends past the
     * given offset, or null if none does. For example, packets at 1001 (200 bytes) and 1201 (100
     * bytes) with offset 1250 give the second packet's time. A zero-length packet matches only
     * offsets below its own.
     */
    private static Date dateAtOffset(List<TcpPacket> packets, long offset) {
        TcpPacket containsOffsetPacket = null;
        for (TcpPacket packet : packets) {
            if (packet.streamOffset + packet.payload.length > offset) {
                containsOffsetPacket = packet;
                break;
            }
        }
        if (containsOffsetPacket != null) {
            return new Date(containsOffsetPacket.timestamp);
        } else {
            return null;
        }
    }

    public boolean populateSession(Session session) {
        boolean outSyn = false;
        boolean inSyn = false;
        Long outSequenceStart = null;
        Long inSequenceStart = null;
        Long outSequenceEnd = null;
        Long inSequenceEnd = null;

        boolean debugEnabled = logger.isDebugEnabled();

        // Each direction gets its own extender because the two sides number their bytes
        // independently; the widened value is stored on the packet for the copy and timing steps
        // below.
        SequenceExtender seq = new SequenceExtender();
        for (TcpPacket packet : this.outPackets) {
            {
                long lseq = seq.extend(packet.sequence);
                packet.streamOffset = lseq;
            }

            if (packet.syn) {
                if (debugEnabled) logger.debug("Out #" + packet.sequence + " SYN");
                outSyn = true;
                outSequenceStart = packet.streamOffset;
            }
            if (packet.payload != null) {
                if (debugEnabled) logger.debug("Out #" + packet.sequence + " payload " + packet.payload.length);
                // Keeps the highest end offset rather than the last packet's, so a late
                // retransmission of earlier data does not shrink the range.
                if (outSequenceEnd == null || packet.streamOffset + packet.payload.length > outSequenceEnd) {
                    outSequenceEnd = packet.streamOffset + packet.payload.length;
                }
            }
        }

        seq = new SequenceExtender();
        for (TcpPacket packet : this.inPackets) {
            {
                long lseq = seq.extend(packet.sequence);
                packet.streamOffset = lseq;
            }

            if (packet.syn) {
                if (debugEnabled) logger.debug("In #" + packet.sequence + " SYN");
                inSyn = true;
                inSequenceStart = packet.streamOffset;
            }
            if (packet.payload != null) {
                if (debugEnabled) logger.debug("In #" + packet.sequence + " payload " + packet.payload.length);
                if (inSequenceEnd == null || packet.streamOffset + packet.payload.length > inSequenceEnd) {
                    inSequenceEnd = packet.streamOffset + packet.payload.length;
                }
            }
        }

        // A connection whose SYN or payload is absent in either direction is not replayed, and
        // false reports that.
        if (!outSyn || !inSyn || outSequenceEnd == null || inSequenceEnd == null) { // missing begin or end
            return false;
        }

        if (debugEnabled) {
            logger.debug("Out range: #" + outSequenceStart + " -> #" + outSequenceEnd);
            logger.debug("In range: #" + inSequenceStart + " -> #" + inSequenceEnd);
        }

        long outSpan = outSequenceEnd - outSequenceStart;
        long inSpan = inSequenceEnd - inSequenceStart;
        // Rejects spans that would not fit a Java array, or that are negative because the highest
        // payload ended before the SYN.
        if (outSpan < 0 || outSpan > Integer.MAX_VALUE || inSpan < 0 || inSpan > Integer.MAX_VALUE) {
            return false;
        }

        // Example: SYN at 1000 and one 200-byte payload at 1001 give an end of 1201 and a length
        // of 201, one more than the data because the SYN's own sequence number is included.
        int outLength = (int) outSpan;
        int inLength = (int) inSpan;
        if (debugEnabled) {
            logger.debug("Out length estimate: " + outLength);
            logger.debug("In length estimate: " + inLength);
        }
        byte[] outData = new byte[outLength];
        byte[] inData = new byte[inLength];

        // the SYN takes one sequence number, so data starts one after it
        int outBufferEnd = 0;
        for (TcpPacket packet : this.outPackets) {
            byte[] data = packet.payload;
            if (data.length > 0) {
                // Payload starts one after the SYN's offset, so in the example above the packet at
                // 1001 lands at index 0. Packets before the SYN or reaching past the buffer are
                // skipped, and a retransmission overwrites the same bytes.
                long offset = packet.streamOffset - outSequenceStart - 1;
                if (offset < 0 || offset + data.length > outData.length) {
                    continue;
                }
                System.arraycopy(data, 0, outData, (int) offset, data.length);
                // Records how far copied data reaches, so the readers below stop there rather than
                // at the spare byte or an unfilled tail.
                outBufferEnd = Math.max(outBufferEnd, (int) (offset + data.length));
            }
        }

        int inBufferEnd = 0;
        for (TcpPacket packet : this.inPackets) {
            byte[] data = packet.payload;
            if (data.length > 0) {
                long offset = packet.streamOffset - inSequenceStart - 1;
                if (offset < 0 || offset + data.length > inData.length) {
                    continue;
                }
                System.arraycopy(data, 0, inData, (int) offset, data.length);
                inBufferEnd = Math.max(inBufferEnd, (int) (offset + data.length));
            }
        }

        // Events raised through this server go to a FixedSessionAccessor built on the given
        // session.
        SocketProxyServer server = new HttpConnectionFactory();
        server.addProxyListener(new FixedSessionAccessor(session));

        // Each stream is limited to the filled part of its buffer, and its position later maps
        // parsed bytes back to packet times.
        PositionInputStream outputStream = new PositionInputStream(new ByteArrayInputStream(outData, 0, outBufferEnd));
        PositionInputStream inputStream = new PositionInputStream(new ByteArrayInputStream(inData, 0, inBufferEnd));
        HttpHeaderReader outputReader = new HttpHeaderReader(outputStream);
        HttpHeaderReader inputReader = new HttpHeaderReader(inputStream);

        // One pass per request on the connection; i counts them so that every pass after the first
        // is marked as kept alive.
        for (int i = 0; ; i++) {
            ProxyEvent event = new ProxyEvent(server);
            try {
                // The request's start time comes from the first packet reaching past the SYN
                // offset plus the bytes already consumed.
                Date requestBeginTime = dateAtOffset(this.outPackets, outSequenceStart + outputStream.getPosition());

                event.setStartTime(requestBeginTime);
                event.setRequestBeginTime(requestBeginTime);
                event.setClientAddress(key.clientAddress);
                event.setClientPort(key.clientPort);
                event.setKeptAlive(i > 0);
                event.setClientKeptAlive(i > 0);

                String protocol;
                String host;
                int serverPort;
                String file;
                String query;
                boolean clientWillClose;

                HttpFields out;
                try {
                    outputReader.setSkipLeadingBlankLines();
                    // Blank lines between requests are skipped; running out of client data here is
                    // the normal end of the loop, before any event is announced.
                    out = outputReader.readHeaders(true);
                } catch (EOFException e) {
                    break;
                }

                server.notifyCreated(event);
                event.setRequestHeader(out);

                event.setMethod(out.getRequestMethod());
                event.setProtocolVersion(out.getRequestProtocolVersion());

                String requestString = out.getRequestString();
                try {
                    // An absolute request target, as sent to a proxy, supplies protocol, host,
                    // port, path and query directly.
                    URL url = UrlUtil.parseUrl(requestString);
                    protocol = url.getProtocol();
                    host = url.getHost();
                    serverPort = url.getPort();
                    file = url.getPath();
                    query = url.getQuery();

                    event.setProtocol(protocol);
                    event.setHost(host);
                    event.setPort(serverPort);
                    event.setPath(file);
                    event.setQuery(query);
                } catch (MalformedURLException e) {
                    // Otherwise the target is taken as a path, and host and port come from the
                    // Host header, split at the first colon: a value ending in ":8080" gives port
                    // 8080, and a value without a colon gives port -1. With no Host header, the
                    // captured server address and port are used.
                    protocol = "http";
                    file = requestString;
                    String hosthdr = out.getHost();
                    if (hosthdr != null) {
                        int colIdx = hosthdr.indexOf(':');
                        if (colIdx != -1) {
                            host = hosthdr.substring(0, colIdx);
                            serverPort = Integer.parseInt(hosthdr.substring(colIdx + 1));
                        } else {
                            host = hosthdr;
                            serverPort = -1;
                        }
                    } else {
                        host = key.serverAddress.getHostAddress();
                        serverPort = key.serverPort;
                    }
                    event.setProtocol(protocol);
                    event.setFile(file);
                    event.setHost(host);
                    event.setPort(serverPort);
                }
                try {
                    // A protocol without a known default port leaves the default unset, and the
                    // request continues.
                    event.setDefaultPort(HttpUtils.getDefaultPort(event.getProtocol()));
                } catch (HttpUtils.UnsupportedProtocolException e) {
                    ;
                }
                server.notifyRequest(event);
                server.notifyResponse(event);
                server.notifyStarted(event);

                event.setRemoteAddress(key.serverAddress);
                event.setRemotePort(key.serverPort);

                // Responses are read from the server buffer's header reader; both output streams
                // count and discard what is written, since nothing is sent anywhere during replay.
                ServerConnection input = new ServerConnection(null, null, inputReader, new CountingOutputStream(new NullOutputStream()));
                HttpExchange exchange = new HttpExchange(server, event, outputReader, new CountingOutputStream(new NullOutputStream()),
                        input, false, true);
                exchange.handleRequest(out);

                // One less than the position refers to the last byte consumed, so these times come
                // from the packets ending the request and, below, the response.
                Date requestCompleteTime = dateAtOffset(this.outPackets, outSequenceStart + (int) outputStream.getPosition() - 1);
                Date responseBeginTime = dateAtOffset(this.inPackets, inSequenceStart + (int) inputStream.getPosition());

                // The captured connection stays open for the next request whatever the response says.
                HeaderParseResult response = exchange.readResponseHeader();
                // A false result from forwardResponse means the exchange would close the
                // connection, which ends the loop after this event is completed.
                clientWillClose = !exchange.forwardResponse(out, response.getFields(), true, response.isChunked(), false);

                Date responseCompleteTime = dateAtOffset(this.inPackets, inSequenceStart + (int) inputStream.getPosition() - 1);

                event.setStartTime(requestBeginTime);
                event.setRequestBeginTime(requestBeginTime);
                event.setRequestCompleteTime(requestCompleteTime);
                event.setResponseBeginTime(responseBeginTime);
                event.setEndTime(responseCompleteTime);
                server.notifyEnded(event);

                if (clientWillClose) {
                    break;
                }
            } catch (IOException e) {
                // A parse or proxy failure marks the event as finished with its exception and
                // stops replaying this connection; the method still returns true.
                logger.warn(e.toString(), e);
                event.setException(e);
                server.notifyFinished(event);
                break;
            } catch (ProxyException e) {
                logger.warn(e.toString(), e);
                event.setException(e);
                server.notifyFinished(event);
                break;
            }
        }

        return true;
    }

    public void addOutPacket(TcpPacket out) {
        this.outPackets.add(out);
    }

    public void addInPacket(TcpPacket in) {
        this.inPackets.add(in);
    }

    public ConnectionKey getKey() {
        return key;
    }

}
