package com.xk72.proxy.http2;

import java.io.IOException;

/**
 * A stream whose frames from the peer go into a flow window, and whose window updates give
 * room to the output stream that sends on it.
 */
public class SimpleHttp2Stream implements Http2Stream {
    private static final int CANCEL = 8;

    private final FlowWindow window;
    private final Http2OutputStream output;

    public SimpleHttp2Stream(FlowWindow window, Http2OutputStream output) {
        this.window = window;
        this.output = output;
    }

    @Override
    public void onHeaders(Http2Fields headers, boolean endStream) {
        window.addHeaders(headers, endStream);
    }

    @Override
    public void onReset(int errorCode, Http2ProxyHandler.Http2EndPoint.EndPointType sender) {
        window.reset(errorCode, sender);
    }

    /**
     * The connection ended: a stream that had not ended is cancelled.
     */
    @Override
    public void onEnd(int bytesRead, Http2ProxyHandler.Http2EndPoint.EndPointType endPointType) {
        if (!window.isComplete() && window.getResetErrorCode() < 0) {
            window.reset(CANCEL, endPointType);
        }
    }

    /**
     * Takes the data of a DATA frame, without its padding.
     */
    @Override
    public void onFrame(Frame frame) {
        if (frame.getType() == Frame.Type.DATA) {
            final byte[] bytes = frame.getBytes();
            int off = Frame.HEADER_LENGTH;
            int len = frame.getLength();
            if (frame.hasFlag((byte) 8)) {
                final int padLength = bytes[off] & 0xff;
                off++;
                len -= padLength + 1;
            }
            try {
                window.addData(bytes, off, len, frame.hasFlag((byte) 1));
            } catch (IOException e) {
                window.reset(CANCEL, null);
            }
        }
    }

    @Override
    public void onWindowUpdate(int windowSizeIncrement) {
        output.consumeWindow(windowSizeIncrement);
    }
}
