package com.xk72.throttle;

import com.xk72.proxy.ProxySocket;

import java.io.FilterInputStream;
import java.io.FilterOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.InetAddress;

/**
 * A socket to a server whose traffic is throttled: the connection throttle adds latency to the
 * connection and may drop it, and the bandwidth throttles of each direction hold its bytes back.
 * Data goes in blocks no larger than the MTU of its direction.
 */
public final class ThrottledRemoteConnection extends ProxySocket {
    private final InputStream in;
    private final OutputStream out;
    private volatile boolean dropped;

    public ThrottledRemoteConnection(InetAddress address, int port, Throttle throttle, BandwidthThrottle upload, BandwidthThrottle download) throws IOException {
        super(address, port);
        throttle.throttle();
        this.in = new FilterInputStream(super.getInputStream()) {
            @Override
            public int read() throws IOException {
                final byte[] b = new byte[1];
                return read(b, 0, 1) < 0 ? -1 : b[0] & 0xff;
            }

            @Override
            public int read(byte[] b, int off, int len) throws IOException {
                final int n = in.read(b, off, Math.min(len, download.getMtu()));
                if (n > 0) {
                    pass(download, n);
                }
                return n;
            }
        };
        this.out = new FilterOutputStream(super.getOutputStream()) {
            @Override
            public void write(int b) throws IOException {
                write(new byte[] {(byte) b}, 0, 1);
            }

            @Override
            public void write(byte[] b, int off, int len) throws IOException {
                final int mtu = upload.getMtu();
                for (int pos = off; pos < off + len; pos += mtu) {
                    final int n = Math.min(mtu, off + len - pos);
                    pass(upload, n);
                    out.write(b, pos, n);
                }
            }
        };
    }

    private void pass(BandwidthThrottle bandwidth, int bytes) throws IOException {
        try {
            bandwidth.throttle(bytes);
            bandwidth.record(bytes, System.currentTimeMillis());
        } catch (ProxyAbortIOException e) {
            dropped = true;
            throw e;
        }
    }

    @Override
    public InputStream getInputStream() {
        return in;
    }

    @Override
    public OutputStream getOutputStream() {
        return out;
    }

    /**
     * False once the connection has been dropped by throttling or closed.
     */
    public boolean isAlive() {
        return !dropped && !isClosed();
    }
}
