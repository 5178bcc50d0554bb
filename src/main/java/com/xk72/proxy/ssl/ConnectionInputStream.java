/*
 * Reads from the given stream, but unwrap returns the owning connection's rawInputStream instead
 * of that stream.
 */
package com.xk72.proxy.ssl;

import com.xk72.io.UnwrappableInputStream;

import java.io.InputStream;

final class ConnectionInputStream extends UnwrappableInputStream
{
    private SslConnection remote;

    ConnectionInputStream(SslConnection remote, InputStream in)
    {
        super(in);
        this.remote = remote;
    }

    @Override
    public final InputStream unwrap()
    {
        return remote.rawInputStream;
    }
}
