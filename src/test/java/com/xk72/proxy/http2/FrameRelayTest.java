/*
 * Tests HTTP/2 framing and the FrameRelay that reads frames from a client endpoint. Frames are
 * written into a byte array and replayed through a client Http2EndPoint whose output is captured,
 * while the server endpoint discards everything. Streams, a minimal StreamRegistry, makes a
 * FlowWindow for each stream the client opens and keeps it. The test can then read the assembled
 * request headers, body, completion and reset state. The captured output shows the frames the
 * relay sent back, such as a SETTINGS acknowledgement or RST_STREAM.
 */
package com.xk72.proxy.http2;

import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;
import com.xk72.proxy.io.NullOutputStream;
import org.junit.jupiter.api.Test;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Map;

import static org.junit.jupiter.api.Assertions.*;

class FrameRelayTest {

    private static final Http2ProxyHandler.Http2EndPoint.EndPointType CLIENT = Http2ProxyHandler.Http2EndPoint.EndPointType.CLIENT;

    /** Streams opened by the client's HEADERS, each a SimpleHttp2Stream over a FlowWindow. */
    private static final class Streams implements StreamRegistry {
        /**
         * Filled alongside streams so the test can reach each stream's FlowWindow by id.
         */
        final Map<Integer, FlowWindow> windows = new HashMap<>();
        final Map<Integer, Http2Stream> streams = new HashMap<>();
        final Http2ProxyHandler.Http2EndPoint client;

        Streams(Http2ProxyHandler.Http2EndPoint client) {
            this.client = client;
        }

        /**
         * Both lookups use the same map, since every stream here is opened by the client.
         */
        public Http2Stream getStream(int id) {
            return streams.get(id);
        }

        public Http2Stream getLocalStream(int id) {
            return streams.get(id);
        }

        public Http2Stream getOrCreateRemoteStream(int id) {
            // The first time an id is seen, this creates its FlowWindow, tied to the client
            // endpoint that receives its resets, and records it in windows.
            return streams.computeIfAbsent(id, i -> {
                windows.put(i, new FlowWindow(i, client));
                return new SimpleHttp2Stream(windows.get(i), null);
            });
        }

        public Http2Stream createPromiseStream(int id, int promised) {
            // Push promises are not part of these tests, so throwing makes any unexpected one fail
            // the run.
            throw new IllegalStateException();
        }

        public int getLastStreamId() {
            return 0;
        }
    }

    private static void frame(ByteArrayOutputStream out, Frame.Type type, int flags, int stream, byte[] data) throws IOException {
        // Serialises one frame, with its header ahead of the whole of data as payload.
        out.write(new Frame(type, (byte) flags, stream, data, 0, data.length).getBytes());
    }

    /** Relays what the client sent, and returns the streams with what the proxy wrote back to the client. */
    private static Streams relay(ByteArrayOutputStream fromClient, ByteArrayOutputStream toClient) {
        // The client reads the prepared bytes and writes replies into toClient. The server has no
        // input, and its output goes to a null stream.
        final Http2ProxyHandler.Http2EndPoint client = new Http2ProxyHandler.Http2EndPoint(CLIENT, "client",
                new HttpHeaderReader(new ByteArrayInputStream(fromClient.toByteArray())), new CountingOutputStream(toClient));
        final Http2ProxyHandler.Http2EndPoint server = new Http2ProxyHandler.Http2EndPoint(Http2ProxyHandler.Http2EndPoint.EndPointType.SERVER, "server",
                null, new CountingOutputStream(new NullOutputStream()));
        final Streams streams = new Streams(client);
        // run() executes on this thread until the client's input is exhausted, so everything has
        // been processed when the streams are returned.
        new FrameRelay(true, client, server, streams, (endPoint, buffer) -> Frame.readFrame(endPoint.input, buffer)).run();
        return streams;
    }

    @Test
    void everyFrameTypeReadsBackAsWritten() throws IOException {
        final ByteArrayOutputStream out = new ByteArrayOutputStream();
        final Http2ProxyHandler.Http2EndPoint endPoint = new Http2ProxyHandler.Http2EndPoint(CLIENT, "t", null, new CountingOutputStream(out));
        for (Frame.Type type : Frame.Type.values()) {
            // Each payload is the type's own name, giving each type a distinct length and content.
            final byte[] payload = type.name().getBytes(StandardCharsets.US_ASCII);
            // Flags 5 is binary 101, so flags 4 and 1 are set and 2 is not. 0x7fffffff is the
            // largest 31-bit stream id.
            Frame.write(endPoint, new Frame(type, (byte) 5, 0x7fffffff, payload, 0, payload.length));
        }
        final HttpHeaderReader in = new HttpHeaderReader(new ByteArrayInputStream(out.toByteArray()));
        final byte[] buffer = new byte[Frame.HEADER_LENGTH];
        for (Frame.Type type : Frame.Type.values()) {
            final Frame frame = Frame.readFrame(in, buffer);
            assertEquals(type, frame.getType());
            assertTrue(frame.hasFlag((byte) 4) && frame.hasFlag((byte) 1) && !frame.hasFlag((byte) 2));
            assertEquals(0x7fffffff, frame.getStreamId());
            assertEquals(type.name(), new String(frame.getBytes(), Frame.HEADER_LENGTH, frame.getLength(), StandardCharsets.US_ASCII));
        }
        // The input ends exactly after the last frame, so readFrame returns null.
        assertNull(Frame.readFrame(in, buffer));

        // 16385 bytes is one over 16384, the default HTTP/2 maximum frame size, so fromBytes
        // rejects it.
        final byte[] big = new Frame(Frame.Type.DATA, (byte) 0, 1, new byte[16385], 0, 16385).getBytes();
        assertThrows(IllegalArgumentException.class, () -> Frame.fromBytes(endPoint.getFrameConfig(), big));
    }

    @Test
    void headersWithContinuationAndDataBecomeTheStreamsMessage() throws IOException {
        final Http2Fields fields = new Http2Fields();
        fields.addField(":method", "POST");
        fields.addField(":scheme", "https");
        fields.addField(":authority", "example.com");
        fields.addField(":path", "/form");
        fields.addField("content-type", "text/plain");
        fields.addField("x-repeat", "1");
        fields.addField("x-repeat", "2");
        // The encoded header block is split below across a HEADERS frame and a CONTINUATION frame.
        final byte[] block = new HeaderEncoder().encode(fields);

        final ByteArrayOutputStream fromClient = new ByteArrayOutputStream();
        frame(fromClient, Frame.Type.SETTINGS, 0, 0, new byte[0]);
        // Flags 0 means no END_HEADERS, so the block goes on in the next frame. The cut after 10
        // bytes can land mid-field.
        frame(fromClient, Frame.Type.HEADERS, 0, 1, java.util.Arrays.copyOfRange(block, 0, 10));
        // Flag 4 is END_HEADERS. The DATA frame's flag 1 is END_STREAM, which completes the
        // stream.
        frame(fromClient, Frame.Type.CONTINUATION, 4, 1, java.util.Arrays.copyOfRange(block, 10, block.length));
        frame(fromClient, Frame.Type.DATA, 1, 1, "a=b".getBytes(StandardCharsets.US_ASCII));
        final ByteArrayOutputStream toClient = new ByteArrayOutputStream();
        final Streams streams = relay(fromClient, toClient);

        final FlowWindow window = streams.windows.get(1);
        final HttpFields request = window.readHeaders(true);
        // The pseudo-headers become an HTTP/1-style request line, and the repeated x-repeat keeps
        // both values in order.
        assertEquals("POST /form HTTP/2.0", request.getFirstLine());
        assertEquals("text/plain", request.getField("content-type"));
        assertArrayEquals(new String[] {"1", "2"}, request.getFieldValues("x-repeat"));
        assertEquals("a=b", new String(window.readAllBytes(), StandardCharsets.US_ASCII));
        assertTrue(window.isComplete());

        // The first frame back to the client acknowledges its SETTINGS, with flag 1 as ACK.
        final Frame ack = Frame.readFrame(new HttpHeaderReader(new ByteArrayInputStream(toClient.toByteArray())), new byte[9]);
        assertEquals(Frame.Type.SETTINGS, ack.getType());
        assertTrue(ack.hasFlag((byte) 1), "SETTINGS acknowledged");
    }

    @Test
    void dataPastTheFlowControlWindowIsRefused() throws IOException {
        final ByteArrayOutputStream fromClient = new ByteArrayOutputStream();
        final Http2Fields fields = new Http2Fields();
        fields.addField(":method", "PUT");
        fields.addField(":path", "/");
        // END_HEADERS without END_STREAM leaves stream 3 open for data.
        frame(fromClient, Frame.Type.HEADERS, 4, 3, new HeaderEncoder().encode(fields));
        // Four 16384-byte frames make 65536 bytes, one more than the initial 65535-byte
        // flow-control window.
        for (int i = 0; i < 4; i++) {
            frame(fromClient, Frame.Type.DATA, 0, 3, new byte[16384]);
        }
        final ByteArrayOutputStream toClient = new ByteArrayOutputStream();
        final FlowWindow window = relay(fromClient, toClient).windows.get(3);

        // Error code 3 is FLOW_CONTROL_ERROR. The same code is the payload of the RST_STREAM sent
        // to the client, read just after the frame header.
        assertEquals(3, window.getResetErrorCode(), "FLOW_CONTROL_ERROR");
        final Frame reset = Frame.readFrame(new HttpHeaderReader(new ByteArrayInputStream(toClient.toByteArray())), new byte[9]);
        assertEquals(Frame.Type.RST_STREAM, reset.getType());
        assertEquals(3, reset.getStreamId());
        assertEquals(3, Frame.readInt(reset.getBytes(), Frame.HEADER_LENGTH));
        // The headers read normally; only the body fails, because the stream was reset.
        window.readHeaders(true);
        assertThrows(IOException.class, window::readAllBytes);
    }
}
