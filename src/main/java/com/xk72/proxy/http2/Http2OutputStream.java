/*
 * Buffers one HTTP/2 stream's outgoing bytes and writes them to a shared connection endpoint as
 * HEADERS, CONTINUATION and DATA frames. writeHeaders turns HTTP/1-style fields into HTTP/2
 * pseudo-headers, encodes them with the endpoint's shared header encoder and splits the block by
 * the maximum frame size. Body bytes are buffered and sent as DATA frames only as far as the
 * endpoint grants send window. State moves from WAITING_HEADER to HEADER_SENT, to BODY_SENT
 * through markBodySent, and to COMPLETE when END_STREAM goes out or the stream is ended or closed.
 * close flushes what remains, then ends the stream with an empty DATA frame or resets it with
 * RST_STREAM, and releases the id in the optional tracker.
 */
package com.xk72.proxy.http2;

import com.xk72.charles.ssl.StreamTracker;
import com.xk72.proxy.Fields;
import com.xk72.proxy.ProxyException;
import com.xk72.proxy.http.HttpFields;
import com.xk72.proxy.http.RequestLine;
import com.xk72.proxy.http.StatusLine;
import com.xk72.proxy.http2.Http2ProxyHandler.Http2EndPoint;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.FieldsWithOffset;
import com.xk72.proxy.lib.UrlUtil;
import lombok.SneakyThrows;

import java.io.IOException;
import java.io.InterruptedIOException;
import java.net.SocketException;
import java.net.URL;

public class Http2OutputStream extends CountingOutputStream {

    /**
     * How far the stream has been written.
     */
    public enum State {
        WAITING_HEADER, HEADER_SENT, BODY_SENT, COMPLETE
    }

    /**
     * Optional; when set, the id is registered on construction, acquired before a header block and
     * released after it, released when a stream ends before any header, and released again in
     * close.
     */
    private final StreamTracker streamRegistry;
    private final int streamId;
    /**
     * Decides END_STREAM through isEndOfStream, whether partial DATA frames may be sent, and the
     * error code close uses for RST_STREAM.
     */
    private final FlowWindow flowControl;
    private final Http2EndPoint endPoint;
    /**
     * Volatile because it is read and written outside any lock; COMPLETE makes body writes throw.
     */
    private volatile State state = State.WAITING_HEADER;

    private volatile long lastWriteTime = 0;    // last time (millis) a frame was written to the stream

    /**
     * Bytes 0 to bufferedLength-1 are pending body data; the array is only ever replaced by a
     * larger one.
     */
    private byte[] buffer = new byte[1024];
    private int bufferedLength = 0;
    /**
     * Raised by each DATA frame's length in writeDataFrame and lowered through consumeWindow;
     * guarded by this object's monitor.
     */
    private int windowSize = 0;

    public Http2OutputStream(StreamTracker streamRegistry,
                             int streamId,
                             FlowWindow flowControl,
                             Http2EndPoint endPoint) {
        super(endPoint.getOutputStream());
        this.streamRegistry = streamRegistry;
        this.streamId = streamId;
        this.endPoint = endPoint;
        this.flowControl = flowControl;
        if (this.streamRegistry != null) this.streamRegistry.register(this.streamId);
    }

    public final int getStreamId() {
        return streamId;
    }

    public final Http2EndPoint getEndPoint() {
        return endPoint;
    }

    public final void endStream() {
        // Marks the stream COMPLETE without writing any frame, so later writes throw and close
        // sends neither DATA nor RST_STREAM.
        finishStream();
    }

    @Override
    @SneakyThrows
    public void close() {
        IOException failure = null;    // the exception thrown while flushing the buffer, if any
        try {
            // Buffered data goes out before any end or reset frame; a flush failure is held back
            // until the tracker release below has run.
            flushBuffer();
        } catch (IOException e) {
            failure = e;
        }
        try {
            // Reads the volatile field once so every check below sees the same state.
            final State state = this.state;
            if (state != State.COMPLETE) {
                if (allowsReset()) {
                    int errorCode = flowControl.getResetErrorCode();
                    Frame frame = null;
                    // With no positive error code, a stream past its body gets a clean end and a
                    // stream on a non-client endpoint that never sent headers gets no frame; a
                    // stream stopped after its headers, a client stream without headers, or a
                    // positive code leads to a reset. A successful flush never leaves BODY_SENT,
                    // so the empty DATA frame is sent only when that flush threw.
                    if ((errorCode <= 0 && state != State.HEADER_SENT && (state != State.WAITING_HEADER || endPoint.getType() != Http2EndPoint.EndPointType.CLIENT))) {
                        if (state == State.BODY_SENT) {
                            // end the stream with an empty DATA frame carrying END_STREAM
                            frame = new Frame(Frame.Type.DATA, (byte) 1, streamId, new byte[0], 0, 0);
                        }
                    } else {
                        // reset the stream; a negative code falls back to error code 2
                        if (errorCode < 0) {
                            errorCode = 2;
                        }
                        final byte[] data = new byte[4];
                        // The RST_STREAM payload is just the 4-byte error code; a code of 0 is
                        // sent unchanged when the reset comes from the state rather than the code.
                        Frame.putInt(data, 0, errorCode);
                        frame = new Frame(Frame.Type.RST_STREAM, (byte) 0, streamId, data, 0, data.length);
                    }
                    if (frame != null) {
                        try {
                            Frame.write(endPoint, frame);
                            lastWriteTime = System.currentTimeMillis();
                        } catch (SocketException e) {
                            // ignored: the connection is already gone
                        } catch (IOException e) {
                            if (failure == null) throw e; // re-throw only if flushing the buffer did not fail already
                        }
                    }
                }
                // Runs even when no frame was written or allowsReset is false, so the stream still
                // ends COMPLETE.
                finishStream();
            }
        } finally {
            // Runs even when writing the frame threw, so close always releases the id.
            if (streamRegistry != null) streamRegistry.release(streamId);
        }
        // The flush failure takes precedence and surfaces only after cleanup; SneakyThrows lets it
        // pass the close signature.
        if (failure != null) throw failure;
    }

    /**
     * Returning false makes close end the stream locally without sending DATA or RST_STREAM.
     */
    protected boolean allowsReset() {
        return true;
    }

    @Override
    public final void writeString(String str) {
        // Only byte-array writes are supported; text and single bytes are rejected.
        throw new UnsupportedOperationException();
    }

    @Override
    public void write(int c) {
        throw new UnsupportedOperationException();
    }

    @Override
    public FieldsWithOffset writeHeaders(Fields headers, boolean onlyStream)
            throws IOException {
        // Taken from the overridable hook, so headers may go to a different endpoint than the
        // body.
        final Http2EndPoint endPoint = getHandlerEndPoint();
        try {
            // Blocks until the endpoint is ready and the tracker grants this id; an interrupt
            // becomes InterruptedIOException.
            endPoint.awaitReady();
            if (streamRegistry != null) streamRegistry.acquire(streamId);
        } catch (InterruptedException e) {
            throw new InterruptedIOException();
        }
        // Pending body bytes go out before the header block so frames keep their write order.
        flushBuffer();
        final Fields http2Fields = convertToHttp2Fields(headers);
        final HeaderEncoder encoder = endPoint.getHeaderEncoder();
        boolean endStream = false;
        // Holding the shared encoder's lock across encoding and all frame writes keeps this
        // block's frames together and in encoding order relative to other streams using the same
        // encoder.
        synchronized (encoder) {
            byte[] headerBlock = transformBody(encoder.encode(http2Fields));
            // For example a 20000-byte block with a 16384 limit goes out as a 16384-byte first
            // frame and a 3616-byte CONTINUATION carrying END_HEADERS.
            for (int h = 0; h < headerBlock.length; ) {
                final int remaining = headerBlock.length - h;
                int flags = 0;
                final int payloadSize;
                if (endPoint.getMaxFrameSize() < remaining) {
                    payloadSize = endPoint.getMaxFrameSize();
                } else {
                    flags |= 4; // END_HEADERS
                    payloadSize = remaining;
                }
                final Frame.Type frameType = (h == 0 ? getFrameType() : Frame.Type.CONTINUATION);
                // END_STREAM can only sit on the first frame, and onlyStream keeps it off.
                if (!onlyStream && frameType == getFrameType() && flowControl.isEndOfStream()) {
                    flags |= 1; // END_STREAM
                    endStream = true;
                }
                Frame.write(endPoint, new Frame(frameType,
                        (byte) flags,
                        getFrameStreamId(),
                        headerBlock,
                        h,
                        payloadSize));
                h += payloadSize;
            }
            // Released once the whole block is written, so the next acquirer can proceed.
            if (streamRegistry != null) streamRegistry.release(streamId);
            lastWriteTime = System.currentTimeMillis();
            state = State.HEADER_SENT;
            if (endStream) finishStream();
            // Returns the fields actually sent and the encoded block's length.
            return new FieldsWithOffset(http2Fields, headerBlock.length);
        }
    }

    /**
     * Plain HTTP/1 fields get pseudo-headers built from the first line plus the remaining fields
     * copied; fields already in HTTP/2 form are used as given. Both then lose connection-specific
     * headers.
     */
    private static Fields convertToHttp2Fields(Fields headers)
            throws IOException {
        Fields http2Fields = headers;
        if (!(headers instanceof Http2Fields)) {
            try {
                http2Fields = new Http2Fields();
                String firstLine = ((HttpFields) headers).getFirstLine();
                if (firstLine != null) {
                    // A first line starting with HTTP is read as a response status line, anything
                    // else as a request line.
                    if (firstLine.startsWith("HTTP")) {
                        final StatusLine statusLine = new StatusLine(firstLine);
                        final int statusCode = statusLine.getStatusCode();
                        // A negative status code is rejected with IllegalStateException instead of
                        // being sent as :status.
                        if (statusCode < 0) throw new IllegalStateException();
                        http2Fields.setField(":status", String.valueOf(statusCode));
                    } else {
                        final RequestLine requestLine = new RequestLine(firstLine);
                        http2Fields.setField(":method", requestLine.getMethod());
                        final String path = requestLine.getPath();
                        if (path.equals("*")) {
                            http2Fields.setField(":scheme", "https");
                            http2Fields.setField(":path", "*");
                        } else if (path.startsWith("/")) {
                            http2Fields.setField(":scheme", "https");
                            String host = headers.getField("Host");
                            if (host != null) http2Fields.setField(":authority", host);
                            http2Fields.setField(":path", path);
                        } else {
                            final URL url = UrlUtil.newUrl(path);
                            http2Fields.setField(":scheme", (url.getProtocol()));
                            http2Fields.setField(":authority", url.getAuthority());
                            http2Fields.setField(":path", url.getFile());
                        }
                    }
                }
                // Names are lowercased; Host and Cookie are skipped, Host surviving only as
                // :authority and cookies being copied by setCookies.
                for (int i = 0, count = headers.getFieldCount(); i < count; i++) {
                    final String key = headers.getFieldName(i).toLowerCase();
                    final String value = headers.getFieldValue(i);
                    if (!"Host".equalsIgnoreCase(key)) {
                        if (!"Cookie".equalsIgnoreCase(key)) {
                            http2Fields.addField(key, value);
                        }
                    }
                }
                http2Fields.setCookies(headers.getCookies());
            } catch (ProxyException e) {
                throw new IOException(e);
            }
        }
        // Removes hop-by-hop headers HTTP/2 does not allow; after a removal i and count step back
        // so the field shifted into slot i is not skipped.
        for (int i = 0, count = http2Fields.getFieldCount(); i < count; i++) {
            final String key = http2Fields.getFieldName(i).toLowerCase();
            final boolean replaceHeader = key.equals("connection") || key.equals("keep-alive") ||
                    key.equals("proxy-connection") || key.equals("transfer-encoding") || key.equals("upgrade");
            if (replaceHeader) {
                http2Fields.removeField(i);
                i--;
                count--;
            }
        }
        return http2Fields;
    }

    /**
     * Overridable, together with getFrameStreamId, getHandlerEndPoint and transformBody, to change
     * the header frame type, its stream id, the endpoint and the encoded header bytes.
     */
    protected Frame.Type getFrameType() {
        return Frame.Type.HEADERS;
    }

    protected int getFrameStreamId() {
        return streamId;
    }

    protected Http2EndPoint getHandlerEndPoint() {
        return endPoint;
    }

    protected byte[] transformBody(byte[] body) {
        return body;
    }

    @Override
    public void write(byte data[]) {
        write(data, 0, data.length);
    }

    /**
     * Subtracts bytes from {@link #windowSize}.
     *
     * @param length the number of bytes to subtract
     */
    public synchronized final void consumeWindow(int length) {
        // The result can exceed the old size only when length is negative or the subtraction
        // overflows, which throws; windowSize 100 and length 30 leave 70.
        length = windowSize - length;
        if (length > windowSize)
            throw new IllegalStateException();
        windowSize = length;
    }

    private synchronized void addWindow(int length) {
        windowSize += length;
    }

    public final synchronized int getWindowSize() {
        return windowSize;
    }

    @Override
    @SneakyThrows
    public void write(byte data[], int offset, int length) {
        // SneakyThrows lets this checked IOException pass the override's signature.
        if (state == State.COMPLETE) {
            throw new IOException("Cannot write to ended stream " + streamId);
        }
        // Grows to double the size or the exact need, whichever is larger: 1024 bytes with 1000
        // buffered and 100 written becomes 2048, while 5000 written becomes 6000.
        if (bufferedLength + length >= buffer.length) {
            final byte[] mybuf = new byte[Math.max(buffer.length << 1, bufferedLength + length)];
            System.arraycopy(buffer, 0, mybuf, 0, bufferedLength);
            buffer = mybuf;
        }
        System.arraycopy(data, offset, buffer, bufferedLength, length);
        bufferedLength += length;
        int pos = 0;
        int bytesSent;
        boolean streamEnded = false;
        final int streamMaxSize = endPoint.getMaxFrameSize();
        // Full-size frames go first, each sized by what reserveSendWindow grants; a grant of zero
        // or less stops and leaves the rest buffered. With a 16384 limit and 40000 bytes, two
        // frames go out if the window allows and 7232 bytes remain.
        for (; bufferedLength - pos >= streamMaxSize; ) {
            if ((bytesSent = endPoint.reserveSendWindow(streamMaxSize, this, false)) <= 0)
                break;
            if (writeDataFrame(pos, bytesSent)) {
                streamEnded = true;
            }
            pos += bytesSent;
        }
        // The tail shorter than a full frame is sent now only when partial frames are allowed;
        // otherwise it waits for the next write or flush.
        if (flowControl.allowPartialFrames()) {
            for (; pos < bufferedLength; ) {
                if ((bytesSent = endPoint.reserveSendWindow(Math.min(bufferedLength - pos, streamMaxSize), this, false)) <= 0)
                    break;
                if (writeDataFrame(pos, bytesSent)) {
                    streamEnded = true;
                }
                pos += bytesSent;
            }
        }
        // Moves unsent bytes to the front so the buffer always starts with pending data.
        if (pos > 0) {
            System.arraycopy(buffer, pos, buffer, 0, bufferedLength - pos);
            bufferedLength -= pos;
        }
        if (streamEnded) finishStream();
    }

    @Override
    public final void markBodySent() {
        // Only a stream whose headers went out can be marked; from BODY_SENT, flush and close end
        // the stream.
        if (state == State.HEADER_SENT) {
            state = State.BODY_SENT;
        }
    }

    @Override
    public void flush()
            throws IOException {
        flushBuffer();
        super.flush();
    }

    /**
     * Unlike write, passes true to reserveSendWindow and loops until every buffered byte is
     * written, whatever the partial-frame setting, then ends the stream if the body was marked
     * sent.
     */
    @SneakyThrows
    private void flushBuffer() throws IOException {
        if (bufferedLength > 0) {
            // Buffered bytes left on a COMPLETE stream are reported as an error.
            if (state == State.COMPLETE) {
                throw new IOException("Stream " + streamId + " was ended with buffered data not fully sent");
            }
        }
        int pos = 0;
        int bytesSent;
        boolean streamEnded = false;
        for (; pos < bufferedLength; ) {
            bytesSent = endPoint.reserveSendWindow(
                    Math.min(bufferedLength - pos, endPoint.getMaxFrameSize()), this, true);
            if (writeDataFrame(pos, bytesSent)) {
                streamEnded = true;
            }
            pos += bytesSent;
        }
        if (!streamEnded && state == State.BODY_SENT) {
            // the body is complete, so explicitly end the stream with an empty DATA frame.
            Frame.write(endPoint, new Frame(Frame.Type.DATA, (byte) 1, streamId, new byte[0], 0, 0));
            streamEnded = true;
            lastWriteTime = System.currentTimeMillis();
        }
        if (streamEnded) finishStream();
        // Cleared only after all frames are written; if a write throws, the bytes stay counted as
        // buffered.
        bufferedLength = 0;
    }

    /**
     * Write the data (sub)buffer to the output stream as a DATA frame.
     *
     * @param index          the start index in the {@link #buffer}
     * @param length         the length of the sub-buffer to write
     * @return {@code true} if the entire stream will be ended with this, and therefore follow-up
     *         cleanup is expected, otherwise {@code false}
     * @throws IOException for writing errors
     */
    private boolean writeDataFrame(int index, int length) throws IOException {
        boolean streamEnded = false;
        // Credited before writing, so the window counts these bytes even if the write then throws.
        addWindow(length);
        int flags = 0;
        // END_STREAM goes only on the frame that drains the buffer and only when flow control
        // reports end of stream, so earlier frames never carry it.
        if (length == (bufferedLength - index) && flowControl.isEndOfStream()) {
            flags |= 1; // END_STREAM
        }
        Frame frame = new Frame(Frame.Type.DATA, (byte) flags,
                streamId, buffer, index, length);
        Frame.write(endPoint, frame);
        lastWriteTime = System.currentTimeMillis();
        if ((flags & 0x01) > 0) {
            streamEnded = true;
        }
        return streamEnded;
    }

    private void finishStream() {
        // A stream still waiting for headers is released here, since writeHeaders, which otherwise
        // releases it, has not finished.
        if (state == State.WAITING_HEADER && streamRegistry != null) {
            streamRegistry.release(streamId);
        }
        state = State.COMPLETE;
    }

}
