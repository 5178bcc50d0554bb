/*
 * Declares the callbacks a proxy makes to its listeners: one pair for each client connection
 * opening and closing, then one per stage of each transaction, through request, remote connection
 * and response to completion or failure, plus the WebSocket messages after an upgrade. Only
 * receivedRequest may throw, so it is the one callback that can stop a request.
 */
package com.xk72.proxy;

import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.EventListener;

/**
 * Hears what happens to the connections and transactions that pass through a proxy, in the
 * order they happen.
 */
public interface ProxyListener extends EventListener {

    void connectionEstablished(Connection connection);

    void connectionTerminated(Connection connection);

    void transactionConnect(ProxyEvent event);

    void receivedRequestAddress(ProxyEvent event);

    void receivedRequestURL(ProxyEvent event);

    void receivedRequestHeader(ProxyEvent event);

    /**
     * Called for each chunk of body as it passes, so size says how much of buffer belongs to this
     * call.
     */
    void receivingRequestBody(ProxyEvent event, byte[] buffer, int size);

    /**
     * The whole request has arrived; a listener may refuse it by throwing.
     */
    void receivedRequest(ProxyEvent event) throws ProxyException;

    void resolvingRemote(ProxyEvent event);

    void connectingToRemote(ProxyEvent event);

    void connectedToRemote(ProxyEvent event);

    void receivedResponseHeader(ProxyEvent event);

    void receivingResponseBody(ProxyEvent event, byte[] buffer, int size);

    void receivedResponse(ProxyEvent event);

    void transactionComplete(ProxyEvent event);

    void transactionException(ProxyEvent event);

    void transactionBlocked(ProxyEvent event);

    /**
     * Separate from blocked and exception: the transaction is dropped rather than refused or
     * failed.
     */
    void cancelTransaction(ProxyEvent event);

    void webSocketEstablished(ProxyEvent event);

    void receivingRequestWebSocketMessage(ProxyEvent event, WebSocketMessage message);

    void receivingResponseWebSocketMessage(ProxyEvent event, WebSocketMessage message);

    void requestWebSocketMessageParsingAborted(ProxyEvent event);

    void responseWebSocketMessageParsingAborted(ProxyEvent event);

}
