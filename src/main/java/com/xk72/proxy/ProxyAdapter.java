/*
 * Implements every ProxyListener callback with an empty body, so a subclass overrides only the
 * events it handles and gets no-ops for the rest, covering the connection, transaction, body and
 * WebSocket callbacks.
 */
package com.xk72.proxy;

import com.xk72.proxy.websocket.WebSocketMessage;

/**
 * A listener that does nothing, for subclasses that hear only some events.
 */
public abstract class ProxyAdapter implements ProxyListener {

    /**
     * Connection callbacks receive the Connection; all the others receive the ProxyEvent of one
     * transaction.
     */
    @Override
    public void connectionEstablished(Connection connection) {
    }

    @Override
    public void connectionTerminated(Connection connection) {
    }

    @Override
    public void transactionConnect(ProxyEvent event) {
    }

    @Override
    public void receivedRequestAddress(ProxyEvent event) {
    }

    @Override
    public void receivedRequestURL(ProxyEvent event) {
    }

    @Override
    public void receivedRequestHeader(ProxyEvent event) {
    }

    @Override
    public void receivingRequestBody(ProxyEvent event, byte[] buffer, int size) {
    }

    /**
     * This is the only callback here that declares ProxyException, so only an override of it may
     * throw one; the default lets the request go on.
     */
    @Override
    public void receivedRequest(ProxyEvent event) throws ProxyException {
    }

    @Override
    public void resolvingRemote(ProxyEvent event) {
    }

    @Override
    public void connectingToRemote(ProxyEvent event) {
    }

    @Override
    public void connectedToRemote(ProxyEvent event) {
    }

    @Override
    public void receivedResponseHeader(ProxyEvent event) {
    }

    @Override
    public void receivingResponseBody(ProxyEvent event, byte[] buffer, int size) {
    }

    @Override
    public void receivedResponse(ProxyEvent event) {
    }

    @Override
    public void transactionComplete(ProxyEvent event) {
    }

    @Override
    public void transactionException(ProxyEvent event) {
    }

    @Override
    public void transactionBlocked(ProxyEvent event) {
    }

    @Override
    public void cancelTransaction(ProxyEvent event) {
    }

    @Override
    public void webSocketEstablished(ProxyEvent event) {
    }

    /**
     * The WebSocket message callbacks get the parsed message together with the transaction's
     * event.
     */
    @Override
    public void receivingRequestWebSocketMessage(ProxyEvent event, WebSocketMessage message) {
    }

    @Override
    public void receivingResponseWebSocketMessage(ProxyEvent event, WebSocketMessage message) {
    }

    @Override
    public void requestWebSocketMessageParsingAborted(ProxyEvent event) {
    }

    @Override
    public void responseWebSocketMessageParsingAborted(ProxyEvent event) {
    }

}
