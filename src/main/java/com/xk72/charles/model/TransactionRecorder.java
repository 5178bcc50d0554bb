/*
 * Turns proxy lifecycle callbacks into Transaction objects in the session supplied by a subclass.
 * Each ProxyEvent carries its transaction in a named attribute. beginTransaction sets that
 * attribute once, under the event's lock, and adds the transaction to the model. cancelTransaction
 * replaces it with a private marker, so no transaction can be created for that event later. The
 * remaining callbacks look up the transaction through transactionFor and hand the event data to
 * TransactionUpdater. Along the way they update the session's referer links at the request-header,
 * request-complete, response-header and completion stages.
 */
package com.xk72.charles.model;

import com.xk72.common.util.BackgroundTasks;
import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyEvent;
import com.xk72.proxy.ProxyListener;
import com.xk72.proxy.websocket.WebSocketMessage;

public abstract class TransactionRecorder implements ProxyListener {
    private Transaction transactionFor(ProxyEvent evt) {
        // The cancel marker reads as "no transaction", so callbacks after a cancel do nothing.
        Object attr = evt.getAttribute("com.xk72.charles.model.Transaction");
        if (attr == NO_TRANSACTION) {
            return null;
        } 
        Transaction txn = (Transaction) attr;
        // A tunnel can outlive a session clear or a session switch. The code walks up the parents
        // to find which session owns the transaction.
        if (txn != null && evt.isTunnel()) {
            Session userSession = getSession();
            ModelNode parent = txn.getParent();
            Session txnSession = null;
            while (parent != null) {
                if (parent instanceof Session) {
                    txnSession = (Session) parent;
                    break;
                }
                parent = parent.getParent();
            }
            // If the owning session is not the current one, a fresh transaction replaces it in the
            // event and is added to the current session. A note records that earlier body data was
            // not captured.
            if (userSession != txnSession) {
                txn = new Transaction(evt.getConnection());
                evt.setAttribute("com.xk72.charles.model.Transaction", txn);
                String msg;
                if (txnSession == null) {
                    msg = "Transaction began prior to session being cleared, body content transmitted before the session clear has not been captured";
                } else {
                    msg = "Transaction began in another session, body content transmitted prior to this session starting has not been captured";
                }
                evt.addToListAttribute("com.xk72.charles.NOTES", msg);
                TransactionUpdater.copyEvent(txn, evt);
                userSession.addToModel(txn);
            }
        }
        return txn;
    }
    
    // Marks an event whose transaction has been cancelled
    private static final Object NO_TRANSACTION = new Object();
    
    /**
     * Supplies the session new transactions are recorded into. beginTransaction records nothing
     * while this is null.
     */
    protected abstract Session getSession();
    
    /**
     * Returns true only when this call created the transaction. The check and the set share the
     * event lock, so concurrent callbacks cannot create two transactions, and a cancelled event
     * with the marker set is never restarted.
     */
    final boolean beginTransaction(ProxyEvent evt) {
        Session s = getSession();
        if (s != null) {
            Transaction txn;
            synchronized(evt) {
                Object txnRef = evt.getAttribute("com.xk72.charles.model.Transaction");
                if (txnRef != null) {
                    return false;
                }
                txn = new Transaction(evt.getConnection());
                evt.setAttribute("com.xk72.charles.model.Transaction", txn);
                TransactionUpdater.copyEvent(txn, evt);
                s.addToModel(txn);
            }
            return true;
        } else {
            return false;
        }
    }
    
    @Override
    public void connectionEstablished(Connection conn) {}
    @Override
    public void connectionTerminated(Connection conn) {}
    @Override
    public void transactionConnect(ProxyEvent evt) {}

    @Override
    public void receivedRequestAddress(ProxyEvent evt) {
        // test events start their transaction immediately
        if (evt.getAttribute("SSLHttpProxyHandler.TEST_EVENT") != null) {
            // Test events start their transaction immediately. CONNECT requests are handed to a
            // background task.
            this.beginTransaction(evt);
        } else if ("CONNECT".equals(evt.getMethod())) {
            // CONNECT requests are handled in a background task
            BackgroundTasks.execute(new DelayedEventTask(this, evt));
        }
    }
    
    @Override
    public void receivedRequestURL(ProxyEvent evt) {
        // start a transaction unless one is already attached to the event
        this.beginTransaction(evt);
    }
    
    @Override
    public void receivedRequestHeader(ProxyEvent evt) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            TransactionUpdater.applyRequestEvent(txn, evt);
            // The URL is complete once the request header has been applied, so this is where the
            // transaction becomes findable as a referer.
            getSession().addAsReferer(txn);
        }
    }
    
    @Override
    public void resolvingRemote(ProxyEvent evt) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            TransactionUpdater.refreshTransaction(txn, evt);
        }
    }
    
    @Override
    public void connectingToRemote(ProxyEvent evt) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            TransactionUpdater.syncTransaction(txn, evt);
        }
    }
    
    @Override
    public void connectedToRemote(ProxyEvent evt) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            TransactionUpdater.syncTransactionState(txn, evt);
        }
    }
    
    @Override
    public void receivingRequestBody(ProxyEvent evt, byte[] data, int count) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            TransactionUpdater.appendRequestBody(txn, evt, data, count);
        }
    }
    
    @Override
    public void receivedRequest(ProxyEvent evt) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            TransactionUpdater.initRequestBody(txn, evt);
            // The referer link is made only after the whole request, including its headers, has
            // been received.
            Transaction referer = getSession().findReferer(txn);
            if (referer != null) {
                getSession().addToReferer(txn, referer);
            }
        }
    }
    
    @Override
    public void receivedResponseHeader(ProxyEvent evt) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            // Unlinking an HTML page from its referer is attempted here and again in
            // transactionComplete.
            getSession().maybeRemoveFromReferer(txn);
            TransactionUpdater.applyResponseEvent(txn, evt);
        }
    }
    
    @Override
    public void receivingResponseBody(ProxyEvent evt, byte[] data, int count) {
        Transaction txn = transactionFor(evt);
        // A response body can arrive before any request callback. If so, a transaction is started
        // here. On a cancelled event, beginTransaction refuses, transactionFor returns null again,
        // and the data is dropped.
        if (txn == null) { // no transaction yet, start one
           beginTransaction(evt);
           txn = transactionFor(evt);
        }
        if (txn != null) {
            TransactionUpdater.appendResponseBody(txn, evt, data, count);
        }
    }

    @Override
    public void receivedResponse(ProxyEvent evt) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            TransactionUpdater.initResponseBody(txn, evt);
        }
    }
    
    @Override
    public void webSocketEstablished(ProxyEvent evt) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            TransactionUpdater.noOp();
        }
    }
    
    @Override
    public void receivingRequestWebSocketMessage(ProxyEvent evt, WebSocketMessage msg) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            TransactionUpdater.addClientMessage(txn, msg);
        }
    }
    
    @Override
    public void receivingResponseWebSocketMessage(ProxyEvent evt, WebSocketMessage msg) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            TransactionUpdater.addServerMessage(txn, msg);
        }
    }
    
    @Override
    public void requestWebSocketMessageParsingAborted(ProxyEvent evt) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            TransactionUpdater.noteClientWebSocketAbort(txn, evt);
        }
    }
    
    @Override
    public void responseWebSocketMessageParsingAborted(ProxyEvent evt) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            TransactionUpdater.noteServerWebSocketAbort(txn, evt);
        }
    }
    
    @Override
    public void transactionComplete(ProxyEvent evt) {
        Transaction txn = transactionFor(evt);
        if (txn != null) {
            TransactionUpdater.terminateTransaction(txn, evt);
            getSession().maybeRemoveFromReferer(txn);
        }
    }
    
    @Override
    public void transactionException(ProxyEvent evt) {
        // If this call created the transaction, its response is finished before completion. An
        // existing transaction is only completed. transactionBlocked follows the same path.
        if (this.beginTransaction(evt)) {
            this.receivedResponse(evt);
        }
        this.transactionComplete(evt);
    }
    
    @Override
    public void transactionBlocked(ProxyEvent evt) {
        this.transactionException(evt);
    }
    
    @Override
    public void cancelTransaction(ProxyEvent evt) {
        // There are three cases. With no transaction yet, the marker blocks later creation. With a
        // real transaction, the transaction is swapped for the marker and removed from the tree.
        // With the marker already set, nothing changes.
        synchronized(evt) {
            Object txnRef = evt.getAttribute("com.xk72.charles.model.Transaction");
            if (txnRef == null) {
                // prevent any subsequent attempt to create a transaction
                evt.setAttribute("com.xk72.charles.model.Transaction", NO_TRANSACTION);
            } else if (txnRef != NO_TRANSACTION) {
                Transaction txn = (Transaction) txnRef;
                evt.setAttribute("com.xk72.charles.model.Transaction", NO_TRANSACTION);
                txn.remove();
            }
        }
    }
}
