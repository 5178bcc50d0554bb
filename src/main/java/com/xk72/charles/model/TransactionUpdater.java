/*
 * Static helpers that push a proxy's ProxyEvent state into a Transaction model object while a
 * request and its response progress. Nearly every path ends in copyEvent. It overwrites the
 * transaction's fields from the event, merges and then clears the pending notes and properties
 * held as event list attributes, and fires a model-changed event last. Body chunks accumulate in
 * the transaction's TransactionBody buffers and flow recorders, and copyEvent is throttled while
 * they stream. The init and terminate methods flush those buffers into the transaction before
 * copying.
 */
package com.xk72.charles.model;

import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.websocket.WebSocketMessage;

import java.util.Iterator;
import java.util.List;

public class TransactionUpdater
{
    /**
     * The event list-attribute key under which TransactionProperty objects wait to be copied onto
     * the transaction; this class's name is its prefix.
     */
    public static final String TRANSACTION_PROPERTIES_KEY = TransactionUpdater.class.getName() + ".TRANSACTION_PROPERTIES";

    private TransactionUpdater()
    {
    }

    /**
     * Updates the transaction with data from the ProxyEvent
     */
    public static void copyEvent(Transaction tx, ProxyEvent evt)
    {
        // Each setter takes the event's current value outright, so a later copyEvent replaces
        // earlier values rather than adding to them; only the notes are merged with what the
        // transaction already holds.
        tx.setMethod(evt.getMethod());
        tx.setProtocol(evt.getProtocol());
        tx.setHost(evt.getHost());
        tx.setPort(evt.getPort());
        tx.setActualPort(evt.getPortOrDefault());

        tx.setFile(evt.getFile());
        tx.setProtocolVersion(evt.getProtocolVersion());
        tx.setStartTime(evt.getStartTime());

        tx.setEndTime(evt.getEndTime());
        tx.setDnsDuration(evt.getDnsDuration());
        tx.setConnectDuration(evt.getConnectDuration());
        tx.setSslDuration(evt.getSslDuration());
        tx.setRequestBeginTime(evt.getRequestBeginTime());
        tx.setRequestCompleteTime(evt.getRequestCompleteTime());
        tx.setResponseBeginTime(evt.getResponseBeginTime());

        tx.setKeptAlive(evt.isKeptAlive());
        tx.setClientKeptAlive(evt.isClientKeptAlive());
        tx.setTunnel(evt.isTunnel());
        tx.setWebSocket(evt.isWebSocket());

        tx.setCipherSuite(evt.getCipherSuite());
        tx.setClientProposedCipherSuites(evt.getClientProposedCipherSuites());
        tx.setClientCipherSuite(evt.getClientCipherSuite());
        tx.setProposedCipherSuites(evt.getProposedCipherSuites());

        tx.setSslSessionID(evt.getSslSessionID());
        tx.setClientSslSessionID(evt.getClientSslSessionID());
        tx.setProposedSslSessionID(evt.getProposedSslSessionID());
        tx.setClientProposedSslSessionID(evt.getClientProposedSslSessionID());

        tx.setSslProtocol(evt.getSslProtocol());
        tx.setProposedSslProtocol(evt.getProposedSslProtocol());
        tx.setClientSslProtocol(evt.getClientSslProtocol());
        tx.setClientProposedSslProtocol(evt.getClientProposedSslProtocol());

        tx.setAlpnProtocol(evt.getAlpnProtocol());
        tx.setClientProposedAlpnProtocols(evt.getClientProposedAlpnProtocols());
        tx.setProposedAlpnProtocols(evt.getProposedAlpnProtocols());

        tx.setClientCertificates(evt.getClientCertificates());
        tx.setServerCertificates(evt.getServerCertificates());

        tx.setClientProposedExtensions(evt.getClientProposedExtensions());
        tx.setClientExtensions(evt.getClientExtensions());
        tx.setProposedExtensions(evt.getProposedExtensions());
        tx.setServerExtensions(evt.getServerExtensions());
        tx.setSslAlert(evt.getSslAlert());

        // A null header stays null. Otherwise the transaction receives the result of clone()
        // instead of the event's own header object. The response header below is handled the same
        // way.
        tx.setRequestHeader(evt.getRequestHeader() != null ? evt.getRequestHeader().clone() : null);

        tx.setRequestSize(evt.getRequestSize());
        tx.setRequestHeaderSize(evt.getRequestHeaderSize());
        tx.setRequestHandshakeSize(evt.getRequestHandshakeSize());

        tx.setResponseHeader(evt.getResponseHeader() != null ? evt.getResponseHeader().clone() : null);

        tx.setResponseSize(evt.getResponseSize());
        tx.setResponseHeaderSize(evt.getResponseHeaderSize());
        tx.setResponseHandshakeSize(evt.getResponseHandshakeSize());

        tx.setException(evt.getException());
        tx.setStatus(evt.getStatus());

        tx.setResponseBodyDecoded(evt.isResponseBodyDecoded());
        tx.setRequestBodyDecoded(evt.isRequestBodyDecoded());

        tx.setRemoteAddress(evt.getRemoteAddress());
        tx.setClientAddress(evt.getClientAddress());
        tx.setClientPort(evt.getClientPort());
        tx.setClientLocalPort(evt.getClientLocalPort());
        tx.setRemoteLocalPort(evt.getRemoteLocalPort());

        tx.setConnectionAttributes(evt.getConnectionAttributes());
        tx.setTags(evt.getTags());

        // Pending notes are joined with newlines, with no trailing newline, and appended after any
        // existing notes: existing "x" plus notes "a" and "b" gives x, a and b on three lines. An
        // empty list still yields "" for a transaction with no notes, or adds a trailing newline
        // to existing notes.
        List notes = evt.getListAttribute("com.xk72.charles.NOTES");
        if (notes != null) {
            StringBuffer stringBuffer = new StringBuffer();
            for (Iterator iterator = notes.iterator(); iterator.hasNext();) {
                String note = (String) iterator.next();
                stringBuffer.append(note);
                if (iterator.hasNext()) {
                    stringBuffer.append('\n');
                }
            }
            String txNotes = tx.getNotes();
            if (txNotes == null) {
                txNotes = stringBuffer.toString();
            } else {
                txNotes = txNotes + ("\n" + stringBuffer);
            }
            tx.setNotes(txNotes);
            // Removing the attribute consumes the notes, so the next copyEvent with the same event
            // does not append them a second time.
            evt.removeAttribute("com.xk72.charles.NOTES");
        }

        // Properties are copied before the change event below, so listeners already see them.
        copyProperties(tx, evt);

        // Fired after all the fields above are set, so listeners reacting to it read the updated
        // values.
        tx.fireModelListenerModelChanged(new ModelEvent(tx));
    }

    private static void copyProperties(Transaction tx, ProxyEvent evt)
    {
        // Each element must be a TransactionProperty, or the cast throws. The attribute is removed
        // after every property has been applied, so each batch is put only once.
        List properties = evt.getListAttribute(TRANSACTION_PROPERTIES_KEY);
        if (properties != null) {
            for (Iterator iterator = properties.iterator(); iterator.hasNext();) {
                TransactionProperty property = (TransactionProperty) iterator.next();
                tx.putProperty(property.getName(), property.getValue());
            }
            evt.removeAttribute(TRANSACTION_PROPERTIES_KEY);
        }
    }

    public static void applyRequestEvent(Transaction tx, ProxyEvent evt)
    {
        // Records the header size as bytes seen at this moment on the request flow, then copies
        // the event; applyResponseEvent does the same on the response flow.
        long time = System.currentTimeMillis();
        tx.requestFlow.recordObservation(time, evt.getRequestHeaderSize());
        copyEvent(tx, evt);
    }

    public static void applyResponseEvent(Transaction tx, ProxyEvent evt)
    {
        long time = System.currentTimeMillis();
        tx.responseFlow.recordObservation(time, evt.getResponseHeaderSize());
        copyEvent(tx, evt);
    }

    /**
     * refreshTransaction, syncTransaction and syncTransactionState all behave exactly like
     * copyEvent.
     */
    public static void refreshTransaction(Transaction tx, ProxyEvent evt)
    {
        copyEvent(tx, evt);
    }

    public static void syncTransaction(Transaction tx, ProxyEvent evt)
    {
        copyEvent(tx, evt);
    }

    public static void syncTransactionState(Transaction tx, ProxyEvent evt)
    {
        copyEvent(tx, evt);
    }

    /**
     * Appends a chunk of length i to the request body, creating the body on first use, and counts
     * i bytes on the request flow.
     */
    public static void appendRequestBody(Transaction tx, ProxyEvent evt, byte bytes[], int i)
    {
        TransactionBody txBody = tx.requestBody;
        if (txBody == null) {
            txBody = new TransactionBody();
            tx.requestBody = txBody;
        }
        txBody.append(bytes, i);
        long time = System.currentTimeMillis();
        tx.requestFlow.recordObservation(time, i);
        // refresh the transaction at most once a second while data flows
        if (System.currentTimeMillis() - tx.lastUpdateTime > 1000L) {
            // The throttle reads lastUpdateTime, the same field the response path uses. With it at
            // 5000 ms, a chunk arriving at 5800 skips the copy, and one at 6001 copies and moves
            // the field to about 6001.
            copyEvent(tx, evt);
            tx.lastUpdateTime = System.currentTimeMillis();
        }
    }

    public static void initRequestBody(Transaction tx, ProxyEvent evt)
    {
        // A non-null receiving buffer replaces any existing request body with a new one seeded
        // from that buffer and its recorded length, and counts those bytes on the request flow.
        if (evt.getReceivingBuffer() != null) {
            TransactionBody body = new TransactionBody();
            body.append(evt.getReceivingBuffer(), evt.getReceivingBufferLength());
            tx.requestBody = body;
            long time = System.currentTimeMillis();
            tx.requestFlow.recordObservation(time, evt.getReceivingBufferLength());
        }
        // Flushing runs even without a receiving buffer, so a body built by earlier appends is
        // still consolidated and stored before the final copy.
        flushRequestBody(tx);
        copyEvent(tx, evt);
    }

    public static void appendResponseBody(Transaction tx, ProxyEvent evt, byte bytes[], int i)
    {
        TransactionBody txBody = tx.responseBody;
        if (txBody == null) {
            txBody = new TransactionBody();
            tx.responseBody = txBody;
        }
        txBody.append(bytes, i);
        long time = System.currentTimeMillis();
        tx.responseFlow.recordObservation(time, i);
        
        // Shares the throttle with appendRequestBody through lastUpdateTime, so recent chunks in
        // either direction can postpone the other direction's copy.
        if (System.currentTimeMillis() - tx.lastUpdateTime > 1000L) {
            copyEvent(tx, evt);
            tx.lastUpdateTime = System.currentTimeMillis();
        }
    }

    /**
     * The same steps as initRequestBody, applied to the response body and the response flow.
     */
    public static void initResponseBody(Transaction tx, ProxyEvent evt)
    {
        if (evt.getReceivingBuffer() != null) {
            TransactionBody body = new TransactionBody();
            body.append(evt.getReceivingBuffer(), evt.getReceivingBufferLength());
            tx.responseBody = body;
            long time = System.currentTimeMillis();
            tx.responseFlow.recordObservation(time, evt.getReceivingBufferLength());
        }
        flushResponseBody(tx);
        copyEvent(tx, evt);
    }

    public static void noOp()
    {
    }

    /**
     * Delegates to the transaction without calling copyEvent.
     */
    public static void addClientMessage(Transaction tx, WebSocketMessage message)
    {
        tx.addClientWebSocketMessage(message);
    }

    public static void addServerMessage(Transaction tx, WebSocketMessage message)
    {
        tx.addServerWebSocketMessage(message);
    }

    /**
     * The note goes into the event's notes list, and the copyEvent that follows moves it into the
     * transaction's notes and clears the list.
     */
    public static void noteClientWebSocketAbort(Transaction tx, ProxyEvent evt)
    {
        evt.addToListAttribute("com.xk72.charles.NOTES", "Parsing of client WebSocket messages aborted due to invalid protocol or oversized content");
        copyEvent(tx, evt);
    }

    public static void noteServerWebSocketAbort(Transaction tx, ProxyEvent evt)
    {
        evt.addToListAttribute("com.xk72.charles.NOTES", "Parsing of server WebSocket messages aborted due to invalid protocol or oversized content");
        copyEvent(tx, evt);
    }


    /**
     * Both bodies are flushed before copying, so the final change event sees the stored bodies. A
     * manually terminated connection adds a note, and the channel is cleared only after the copy.
     */
    public static void terminateTransaction(Transaction tx, ProxyEvent evt)
    {
        flushRequestBody(tx);
        flushResponseBody(tx);
        if (evt.getConnection() != null && evt.getConnection().isTerminated()) {
            evt.addToListAttribute("com.xk72.charles.NOTES", "Transaction was manually terminated");
        }
        copyEvent(tx, evt);
        tx.clearChannel();
    }

    /**
     * Consolidates the buffered body. Only an in-memory body is copied into the transaction as
     * bytes; otherwise setRequestBody is not called and the data remains reachable through the
     * requestBody field.
     */
    private static void flushRequestBody(Transaction tx)
    {
        TransactionBody body = tx.requestBody;
        if (body != null) {
            body.consolidate();
            if (body.isInMemory()) {
                tx.setRequestBody(body.getBytes());
            }
        }
    }

    private static void flushResponseBody(Transaction tx)
    {
        TransactionBody body = tx.responseBody;
        if (body != null) {
            body.consolidate();
            if (body.isInMemory()) {
                tx.setResponseBody(body.getBytes());
            }
        }
    }
}
