/*
 * File-backed socket server that wraps each accepted socket in TLS as the server side, using a
 * context for "localhost", before handing it to the plain handler that serves the file.
 */
package com.xk72.charles.tools;

import com.xk72.proxy.ssl.SSLContextFactory;

import java.io.File;
import java.io.IOException;
import java.net.Socket;

import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSocket;
import javax.net.ssl.SSLSocketFactory;

final class SslFileBackedSocketServer extends FileBackedSocketServer {
    SslFileBackedSocketServer(File fResponse) throws IOException {
        super(fResponse);
    }

    @Override
    protected final void handleSocket(Socket socket) throws IOException {
        // A new context is created for each accepted connection.
        SSLContext context = SSLContextFactory.createContext("localhost");
        SSLSocketFactory sslSocketFactory = context.getSocketFactory();
        // Layers TLS over the already connected socket; with autoClose true, closing the SSL
        // socket also closes the underlying one.
        SSLSocket sslSocket = (SSLSocket)sslSocketFactory.createSocket(socket, "localhost", socket.getLocalPort(), true);
        sslSocket.setNeedClientAuth(false);
        // Server mode makes this end answer the client's handshake, and no client certificate is
        // requested.
        sslSocket.setUseClientMode(false);
        super.handleSocket(sslSocket);
    }
}
