package com.xk72.charles.gui.transaction.viewers.websocket;

import java.io.InputStream;

import org.xhtmlrenderer.swing.NaiveUserAgent;

final class LocalResourceUserAgent extends NaiveUserAgent {
	@Override
	protected final InputStream resolveAndOpenStream(String uri) {
		if(uri.startsWith("resource://local/")) {
			return WebSocketTransactionViewer.class.getResourceAsStream(uri.substring("resource://local/".length()));
		} else		
			return super.resolveAndOpenStream(uri);
	}
}
