/*
 * Base for WebSocket transaction viewers. It applies only when the transaction is flagged as a
 * WebSocket. It keeps the transaction's messages from one source, chosen by the viewer context,
 * and passes that list to the subclass's three-argument createViewer, which builds the content.
 */
package com.xk72.charles.gui.transaction.viewers.websocket;

import com.xk72.charles.gui.transaction.viewers.lib.AbstractScrollPaneTransactionViewer;
import com.xk72.charles.gui.transaction.viewers.lib.ViewerContent;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.websocket.WebSocketMessage;
import com.xk72.proxy.websocket.WebSocketMessage.Source;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.jdt.annotation.NonNull;
import org.eclipse.jdt.annotation.Nullable;

public abstract class WebSocketViewer<@NonNull V extends ViewerContent> extends AbstractScrollPaneTransactionViewer<V> {
	
	public WebSocketViewer(@NonNull Class<V> contentType) {
		super(contentType);
		
	}

	@Override
	protected final @Nullable V createViewer(@NonNull Transaction transaction, int viewerContext) {
		List<WebSocketMessage> messages = new ArrayList<>();
		// the low bit of the context selects the client-sent messages
		if((viewerContext & 1) != 0) {
			// Example: context 3 keeps only CLIENT messages and context 2 keeps only SERVER
			// messages. Both branches compare the source exactly, so a message from any other
			// source is dropped in either case.
			for ( WebSocketMessage message: transaction.getWebSocketMessages()) {
				if(message.getSource() == Source.CLIENT)
					messages.add(message);
			}
		} else {
			for ( WebSocketMessage message: transaction.getWebSocketMessages()) {
				if(message.getSource() == Source.SERVER)
					messages.add(message);
			}
		}
		return createViewer(transaction, viewerContext, messages);
		
	}
	
	protected abstract @Nullable V createViewer(@NonNull Transaction transaction, int viewerContext, List<WebSocketMessage> messages);
	
	@Override
	public final boolean isApplicable(@NonNull Transaction transaction, int viewerContext) {
		// Boolean.TRUE.equals treats a null WebSocket flag as not applicable.
		return Boolean.TRUE.equals(transaction.getWebSocket());
	}
	
	@Override
	public final int getOrder() {
		return 110;
	}

}
