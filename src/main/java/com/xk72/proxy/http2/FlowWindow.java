package com.xk72.proxy.http2;

import com.xk72.proxy.io.HttpHeaderReader;
import com.xk72.proxy.io.PipeInputStream;

import java.io.FilterInputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;

/**
 * What one stream receives from a peer, to be read as an HTTP/1 message: its header block as
 * header lines, the authority as the Host field, then its data. Data past the stream's flow-control window is refused and the
 * stream reset; data that has been read is credited back to the peer with WINDOW_UPDATE.
 */
public class FlowWindow extends HttpHeaderReader {
    private static final int FLOW_CONTROL_ERROR = 3;

    private final int streamId;
    private final Http2ProxyHandler.Http2EndPoint endPoint;
    private final PipeInputStream pipe;
    private int window = Http2ProxyHandler.Http2EndPoint.DEFAULT_WINDOW_SIZE;
    private int consumed;
    private volatile boolean endOfStream;
    private volatile int resetErrorCode = -1;

    /**
     * @param endPoint the peer that sends the stream, to which credit goes back
     */
    public FlowWindow(int streamId, Http2ProxyHandler.Http2EndPoint endPoint) {
        super(new PipeInputStream());
        this.streamId = streamId;
        this.endPoint = endPoint;
        this.pipe = (PipeInputStream) in;
        this.in = new FilterInputStream(pipe) {
            @Override
            public int read() throws IOException {
                final int b = super.read();
                if (b >= 0) {
                    credit(1);
                }
                return b;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                final int n = super.read(b, off, len);
                if (n > 0) {
                    credit(n);
                }
                return n;
            }
        };
    }

    /**
     * The whole of the stream at once, such as a request body that is already known.
     */
    public final void setData(byte[] data) {
        pipe.write(data, 0, data.length);
        endStream();
    }

    /**
     * The header block of the stream, as an HTTP/1 header: its first line, then the fields other
     * than the pseudo-header fields.
     */
    public final void addHeaders(Http2Fields fields, boolean endStream) {
        final StringBuilder sb = new StringBuilder(fields.getFirstLine()).append("\r\n");
        if (fields.getField(":authority") != null && fields.getField("host") == null) {
            sb.append("Host: ").append(fields.getField(":authority")).append("\r\n");
        }
        for (int i = 0; i < fields.getFieldCount(); i++) {
            if (!Http2Fields.isPseudoHeader(fields.getFieldName(i))) {
                sb.append(fields.getFieldName(i)).append(": ").append(fields.getFieldValue(i)).append("\r\n");
            }
        }
        final byte[] bytes = sb.append("\r\n").toString().getBytes(StandardCharsets.ISO_8859_1);
        pipe.write(bytes, 0, bytes.length);
        if (endStream) {
            endStream();
        }
    }

    /**
     * The data of a DATA frame.
     *
     * @return false when the data is past the window: the stream is then reset with
     *         FLOW_CONTROL_ERROR, and the peer is told so
     */
    public final boolean addData(byte[] data, int off, int len, boolean endStream) throws IOException {
        synchronized (this) {
            if (len > window) {
                reset(FLOW_CONTROL_ERROR, endPoint.getType());
                final byte[] code = new byte[4];
                Frame.putInt(code, 0, FLOW_CONTROL_ERROR);
                endPoint.writeFrame(new Frame(Frame.Type.RST_STREAM, (byte) 0, streamId, code, 0, 4));
                return false;
            }
            window -= len;
        }
        pipe.write(data, off, len);
        if (endStream) {
            endStream();
        }
        return true;
    }

    private void endStream() {
        endOfStream = true;
        pipe.closeWrite();
    }

    /**
     * Gives the peer back the room of the data read, once half the window is used.
     */
    private void credit(int n) throws IOException {
        final int increment;
        synchronized (this) {
            consumed += n;
            if (endOfStream || consumed < Http2ProxyHandler.Http2EndPoint.DEFAULT_WINDOW_SIZE / 2) {
                return;
            }
            increment = consumed;
            window += consumed;
            consumed = 0;
        }
        final byte[] bytes = new byte[4];
        Frame.putInt(bytes, 0, increment);
        endPoint.writeFrame(new Frame(Frame.Type.WINDOW_UPDATE, (byte) 0, streamId, bytes, 0, 4));
        endPoint.writeFrame(new Frame(Frame.Type.WINDOW_UPDATE, (byte) 0, 0, bytes, 0, 4));
    }

    /**
     * Whether the peer has ended the stream and all of it has been read.
     */
    public final boolean isEndOfStream() {
        return endOfStream && getAvailable() == 0;
    }

    /**
     * Whether data may go on in frames smaller than the largest: when nothing more is waiting.
     */
    public final boolean allowPartialFrames() {
        return endOfStream || getAvailable() == 0;
    }

    /**
     * Whether all of the stream has arrived.
     */
    public final boolean isComplete() {
        return endOfStream;
    }

    public final int getAvailable() {
        return pipe.available();
    }

    /**
     * The error code the stream was reset with, or -1.
     */
    public final int getResetErrorCode() {
        return resetErrorCode;
    }

    /**
     * Ends the stream with an error: readers fail from now on.
     */
    public final void reset(int errorCode, Http2ProxyHandler.Http2EndPoint.EndPointType sender) {
        resetErrorCode = errorCode;
        pipe.setWriteError(new IOException("Stream " + streamId + " reset by " + sender + ": " + ErrorCodes.describe(errorCode)));
        pipe.closeWrite();
    }

    @Override
    public final void close() {
        pipe.close();
    }
}
