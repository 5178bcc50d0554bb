package com.xk72.proxy.http2;

import com.xk72.charles.ssl.StreamTracker;
import com.xk72.common.util.BackgroundTasks;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyExchange;
import com.xk72.proxy.http.ConnectRemoteConnection;
import com.xk72.proxy.http.HttpExchange;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.HttpProxyHandler;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;
import com.xk72.proxy.server.SocketProxyServer;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.nio.charset.StandardCharsets;
import java.util.Arrays;
import java.util.Date;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;

/**
 * Proxies an HTTP/2 connection between a client and a server. Each stream the client opens is
 * opened on the server connection under the same id, and its request and response go through an
 * {@link HttpExchange} of their own, so each is a transaction like any other. Frames that concern
 * the connection are answered by the proxy on each side.
 */
public class Http2ProxyHandler {

    private static final byte[] PREFACE = "PRI * HTTP/2.0\r\n\r\nSM\r\n\r\n".getBytes(StandardCharsets.US_ASCII);

    /**
     * The streams of the connection: those the client opened, by id, and their counterparts on the
     * server connection.
     */
    final class Streams {
        private final Map<Integer, Http2Stream> client = new ConcurrentHashMap<>();
        private final Map<Integer, Http2Stream> server = new ConcurrentHashMap<>();
        private volatile int lastStreamId;

        int getLastStreamId() {
            return lastStreamId;
        }

        Http2Stream getStream(int streamId) {
            return client.get(streamId);
        }

        Http2Stream getLocalStream(int streamId) {
            return server.get(streamId);
        }

        void addStream(Http2Stream stream) {
            final int id = ((ClientStream) stream).id;
            client.put(id, stream);
            lastStreamId = Math.max(lastStreamId, id);
        }

        int getStreamCount() {
            return client.size();
        }

        private void remove(int streamId) {
            client.remove(streamId);
            server.remove(streamId);
        }
    }

    /**
     * Whether the connection is going away, after a GOAWAY or the client's leaving.
     */
    final class CloseState {
        private volatile boolean closing;

        /**
         * @param reading whether the caller is about to read a frame
         */
        boolean isClosing(boolean reading) {
            return closing;
        }

        /**
         * The caller has read its frame.
         */
        void release() {
        }
    }

    private static final class ClientStream extends SimpleHttp2Stream {
        final int id;

        ClientStream(int id, FlowWindow window, Http2OutputStream output) {
            super(window, output);
            this.id = id;
        }
    }

    final Streams streams = new Streams();
    final CloseState closeState = new CloseState();
    private final SocketProxyServer server;
    private final ProxyEvent event;
    private final Connection connection;
    private final ProxyExchange client;
    private final ConnectRemoteConnection remote;
    private final StreamTracker serverStreams = new StreamTracker();
    private Http2EndPoint clientEndPoint;
    private Http2EndPoint serverEndPoint;

    /**
     * @param handler the handler of the client connection
     * @param event the transaction that opened the connection, whose TLS details the streams share
     */
    public Http2ProxyHandler(SocketProxyServer server, HttpProxyHandler handler, ProxyEvent event, Connection connection, ProxyExchange client,
                             ConnectRemoteConnection remote) {
        this.server = server;
        this.event = event;
        this.connection = connection;
        this.client = client;
        this.remote = remote;
    }

    /**
     * Runs the connection until the client leaves.
     */
    public void handle() throws IOException {
        final byte[] preface = new byte[PREFACE.length];
        client.getInput().readFully(preface, 0, preface.length);
        if (!Arrays.equals(preface, PREFACE)) {
            throw new IOException("Not an HTTP/2 connection preface");
        }
        clientEndPoint = new Http2EndPoint(Http2EndPoint.EndPointType.CLIENT, "client " + client.getRemoteAddress(), client.getInput(), client.getOutput());
        serverEndPoint = new Http2EndPoint(Http2EndPoint.EndPointType.SERVER, "server " + event.getHost(), remote.getInputStream(), remote.getOutputStream());
        remote.getOutputStream().write(PREFACE);
        final byte[] noPush = new byte[6];
        Frame.putShort(noPush, 0, (short) 2);
        sendSettings(serverEndPoint, new Frame(Frame.Type.SETTINGS, (byte) 0, 0, noPush, 0, noPush.length));
        sendSettings(clientEndPoint, new Frame(Frame.Type.SETTINGS, (byte) 0, 0, noPush, 0, 0));

        final StreamRegistry serverSide = new StreamRegistry() {
            public Http2Stream getStream(int streamId) {
                return streams.getLocalStream(streamId);
            }

            public Http2Stream getLocalStream(int streamId) {
                return streams.getLocalStream(streamId);
            }

            public Http2Stream getOrCreateRemoteStream(int streamId) {
                return streams.getLocalStream(streamId);
            }

            public Http2Stream createPromiseStream(int streamId, int promisedStreamId) {
                return null;
            }

            public int getLastStreamId() {
                return streams.getLastStreamId();
            }
        };
        BackgroundTasks.execute(new FrameRelay(false, serverEndPoint, clientEndPoint, serverSide, new PlainFrameSource(this)));
        try {
            new FrameRelay(true, clientEndPoint, serverEndPoint, new ClientStreamRegistry(this), new PlainFrameSource(this)).run();
        } finally {
            closeState.closing = true;
            remote.close();
        }
    }

    private static void sendSettings(Http2EndPoint endPoint, Frame settings) throws IOException {
        endPoint.onFrameSent(settings);
        endPoint.writeFrame(settings);
    }

    /**
     * A stream the client opened, with its counterpart on the server connection; its transaction
     * runs in the background.
     */
    Http2Stream createStream(int streamId) {
        final FlowWindow request = new FlowWindow(streamId, clientEndPoint);
        final FlowWindow response = new FlowWindow(streamId, serverEndPoint);
        final Http2OutputStream toServer = new Http2OutputStream(serverStreams, streamId, request, serverEndPoint);
        final Http2OutputStream toClient = new Http2OutputStream(null, streamId, response, clientEndPoint);
        streams.server.put(streamId, new SimpleHttp2Stream(response, toServer));
        BackgroundTasks.execute(() -> runStream(streamId, new Http2StreamEndPoint(client, request, toClient),
                new Http2RemoteConnection(remote, response, toServer)));
        return new ClientStream(streamId, request, toClient);
    }

    private void runStream(int streamId, Http2StreamEndPoint clientSide, Http2RemoteConnection serverSide) {
        final ProxyEvent stream = new ProxyEvent(server);
        stream.initWithTransaction(connection, event);
        try {
            final HttpFields request = clientSide.getInput().readHeaders(true);
            stream.setStartTime(new Date(request.getReceiveTime()));
            server.notifyCreated(stream);
            stream.setRequestHeader(request);
            stream.setRequestHeaderSize((int) request.getRawSize());
            stream.setMethod(request.getRequestMethod());
            stream.setProtocolVersion("HTTP/2.0");
            stream.setProtocol(event.getProtocol());
            stream.setDefaultPort(event.getDefaultPort());
            stream.setHost(event.getHost());
            stream.setPort(event.getPort());
            stream.setFile(request.getRequestString());
            stream.setSslInfo(event);
            stream.setKeptAlive(streamId > 1);
            server.notifyRequest(stream);
            server.notifyResponse(stream);
            server.notifyStarted(stream);
            serverSide.sendRequest(stream);
            new HttpExchange(server, stream, clientSide, serverSide, false, true).exchange();
        } catch (Exception e) {
            stream.setException(e);
            server.notifyFinished(stream);
            serverSide.terminate(stream);
        } finally {
            clientSide.close();
            streams.remove(streamId);
        }
    }

    /**
     * Tells the listeners that a transaction on one of the streams has begun.
     */
    void fireProxyEvent(ProxyEvent event) {
        server.notifyCreated(event);
    }

    /**
     * One side of an HTTP/2 connection: the peer that the proxy reads frames from and writes
     * frames to. It keeps the settings and flow-control windows that govern what the proxy sends,
     * the header compression for it, and the settings that govern what the peer sends.
     */
    public static class Http2EndPoint {

        public enum EndPointType {
            CLIENT, SERVER
        }

        /**
         * What the peer may send: the largest frame the proxy accepts from it.
         */
        public static final class FrameConfig {
            private volatile int maxFrameSize = DEFAULT_MAX_FRAME_SIZE;

            public int getMaxFrameSize() {
                return maxFrameSize;
            }
        }

        static final int DEFAULT_WINDOW_SIZE = 65535;
        static final int DEFAULT_MAX_FRAME_SIZE = 16384;
        private static final int SETTINGS_HEADER_TABLE_SIZE = 1;
        private static final int SETTINGS_INITIAL_WINDOW_SIZE = 4;
        private static final int SETTINGS_MAX_FRAME_SIZE = 5;

        private final EndPointType type;
        private final String name;
        public final HttpHeaderReader input;
        private final CountingOutputStream output;
        private final HeaderEncoder headerEncoder = new HeaderEncoder();
        private final FrameConfig frameConfig = new FrameConfig();
        private int maxFrameSize = DEFAULT_MAX_FRAME_SIZE;
        private int initialWindowSize = DEFAULT_WINDOW_SIZE;
        private int connectionWindow = DEFAULT_WINDOW_SIZE;
        private boolean ready;

        public Http2EndPoint(EndPointType type, String name, HttpHeaderReader input, CountingOutputStream output) {
            this.type = type;
            this.name = name;
            this.input = input;
            this.output = output;
        }

        public final EndPointType getType() {
            return type;
        }

        public final CountingOutputStream getOutputStream() {
            return output;
        }

        public final HeaderEncoder getHeaderEncoder() {
            return headerEncoder;
        }

        public final FrameConfig getFrameConfig() {
            return frameConfig;
        }

        /**
         * The largest frame the peer accepts.
         */
        public final synchronized int getMaxFrameSize() {
            return maxFrameSize;
        }

        /**
         * Waits for the peer's first SETTINGS.
         */
        public final synchronized void awaitReady() throws InterruptedException {
            while (!ready) {
                wait();
            }
        }

        /**
         * Sends a frame to the peer; frames from several streams never interleave.
         */
        public final void writeFrame(Frame frame) throws IOException {
            synchronized (output) {
                output.write(frame.getBytes());
                output.flush();
            }
        }

        /**
         * Takes up to {@code length} bytes of the connection's and the stream's send windows.
         * With {@code block} it waits until some are free; otherwise it returns 0 when none are.
         */
        public synchronized int reserveSendWindow(int length, Http2OutputStream stream, boolean block) throws InterruptedIOException {
            while (true) {
                final int available = Math.min(connectionWindow, initialWindowSize - stream.getWindowSize());
                if (available > 0) {
                    final int n = Math.min(length, available);
                    connectionWindow -= n;
                    return n;
                }
                if (!block) {
                    return 0;
                }
                try {
                    wait();
                } catch (InterruptedException e) {
                    throw new InterruptedIOException();
                }
            }
        }

        /**
         * Changes the connection's send window by the amount.
         */
        public final synchronized void adjustWindow(int delta) {
            connectionWindow += delta;
            notifyAll();
        }

        /**
         * Takes note of a frame the peer sent: its settings, and the credit of its window updates.
         * A stream's own window update is taken by the stream first, so waiting writers see it.
         */
        public final synchronized void onFrameReceived(Frame frame) {
            final byte[] bytes = frame.getBytes();
            if (frame.getType() == Frame.Type.SETTINGS && !frame.hasFlag((byte) 1)) {
                for (int i = Frame.HEADER_LENGTH; i + 6 <= bytes.length; i += 6) {
                    final int id = ((bytes[i] & 0xff) << 8) | (bytes[i + 1] & 0xff);
                    final int value = Frame.readInt(bytes, i + 2);
                    if (id == SETTINGS_HEADER_TABLE_SIZE) {
                        headerEncoder.setMaxHeaderTableSize(value);
                    } else if (id == SETTINGS_INITIAL_WINDOW_SIZE) {
                        initialWindowSize = value;
                    } else if (id == SETTINGS_MAX_FRAME_SIZE) {
                        maxFrameSize = value;
                    }
                }
                ready = true;
            } else if (frame.getType() == Frame.Type.WINDOW_UPDATE && frame.getStreamId() == 0) {
                connectionWindow += Frame.readInt(bytes, Frame.HEADER_LENGTH) & 0x7fffffff;
            }
            notifyAll();
        }

        /**
         * Takes note of a frame sent to the peer: the largest frame the proxy's SETTINGS allow it.
         */
        public final void onFrameSent(Frame frame) {
            final byte[] bytes = frame.getBytes();
            if (frame.getType() == Frame.Type.SETTINGS && !frame.hasFlag((byte) 1)) {
                for (int i = Frame.HEADER_LENGTH; i + 6 <= bytes.length; i += 6) {
                    if ((((bytes[i] & 0xff) << 8) | (bytes[i + 1] & 0xff)) == SETTINGS_MAX_FRAME_SIZE) {
                        frameConfig.maxFrameSize = Frame.readInt(bytes, i + 2);
                    }
                }
            }
        }

        @Override
        public String toString() {
            return type + " " + name;
        }
    }

}
