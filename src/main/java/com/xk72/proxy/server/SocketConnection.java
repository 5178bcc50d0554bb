/*
 * Adapts an accepted client Socket to the ProxyExchange interface. The constructor wraps the
 * socket's input in a buffered HTTP header reader and its output in a buffered, byte-counting
 * stream. getInput and getOutput return those same wrappers on every call, so all callers share
 * their buffers and byte count. Address, port and timeout calls read straight from the socket, and
 * reportError writes the error response through the counted output.
 */
package com.xk72.proxy.server;

import com.xk72.proxy.ProxyErrorResponses;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyExchange;
import com.xk72.proxy.io.CountingOutputStream;
import com.xk72.proxy.io.HttpHeaderReader;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.IOException;
import java.net.InetAddress;
import java.net.Socket;
import java.util.HashMap;

public final class SocketConnection implements ProxyExchange {

	private final com.xk72.proxy.io.HttpHeaderReader input;

	private final CountingOutputStream output;

	private final Socket socket;

	/**
	 * @param socket the accepted client socket
	 */
	public SocketConnection(final Socket socket) throws IOException {
		new HashMap<String, Object>(1);
		this.socket = socket;
		this.input = new HttpHeaderReader(new BufferedInputStream(socket.getInputStream()));
		this.output = new CountingOutputStream(new BufferedOutputStream(socket.getOutputStream()));
	}

	public final Socket getSocket() {
		return socket;
	}

	@Override
	public final void setTimeout(final int timeout) {
		try {
			socket.setSoTimeout(timeout);
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	public final int getTimeout() {
		try {
			return socket.getSoTimeout();
		} catch (Throwable t) {
			throw rethrow(t);
		}
	}

	@Override
	public final String describe() {
		return null;
	}

	@Override
	public final com.xk72.proxy.io.HttpHeaderReader getInput() {
		return this.input;
	}

	@Override
	public final CountingOutputStream getOutput() {
		return this.output;
	}

	@Override
	public final InetAddress getRemoteAddress() {
		return socket.getInetAddress();
	}

	@Override
	public final int getRemotePort() {
		return socket.getPort();
	}

	@Override
	public final InetAddress getLocalAddress() {
		return socket.getLocalAddress();
	}

	@Override
	public final int getLocalPort() {
		return socket.getLocalPort();
	}

	@Override
	public final void close() throws IOException {
		socket.close();
	}

	@Override
	public final void reportError(final ProxyEvent event, final int errCode, final String status, final Exception ex, final boolean sendBody, final boolean keepAlive) {
		ProxyErrorResponses.writeErrorResponse(event, errCode, status, ex, output, sendBody, keepAlive);
	}

	/**
	 * Rethrows any throwable, including the checked SocketException from the socket timeout calls,
	 * without declaring it. The cast to the type parameter is erased, so the original exception
	 * escapes unchanged and nothing is ever returned. Callers write throw rethrow(t) only to
	 * satisfy the compiler's flow analysis.
	 */
	@SuppressWarnings("all")
    private static <E extends Throwable> RuntimeException rethrow(final Throwable err) throws E {
        throw (E) err;
    }
}
