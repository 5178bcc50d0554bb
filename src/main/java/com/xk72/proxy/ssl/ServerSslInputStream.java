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
    protected final void onData(final byte[] buffer, final int length, final int total)
    {
        recordParser.parse(buffer, 0, length);
        super.onData(buffer, length, total);
    }
}
