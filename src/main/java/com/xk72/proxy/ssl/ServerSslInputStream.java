package com.xk72.proxy.ssl;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.server.ProxyBase;
import com.xk72.proxy.server.ResponseStreamCopier;

import java.io.InputStream;
import java.io.OutputStream;

/**
 * An SSL-aware stream copier which parses the TLS records sent by the server
 * and records the handshake details on the event.
 */
public final class ServerSslInputStream extends ResponseStreamCopier
{
    private final SSLRecordParser recordParser;

    public ServerSslInputStream(InputStream in, OutputStream out, ProxyBase proxy, ProxyEvent pev)
    {
        super(in, out, proxy, pev);
        recordParser = new SSLRecordParser(new ServerHandshakeRecorder(pev));
    }

    @Override
    protected final void filterRead(final byte[] buffer, final int start, final int end)
    {
        // Bytes the parser drops are not copied on. For example, with end 100 and 5 bytes removed,
        // the range passed on ends at 95.
        recordParser.parse(buffer, 0, start);

        // deduct the bytes removed from the stream
        super.filterRead(buffer, start, end - (int)recordParser.bytesRemoved());
    }
}
