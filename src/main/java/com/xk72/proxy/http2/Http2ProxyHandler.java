package com.xk72.proxy.http2;

import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;

import java.io.IOException;
import java.io.InterruptedIOException;

/**
 * Proxies an HTTP/2 connection between a client and a server.
 */
public class Http2ProxyHandler {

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
