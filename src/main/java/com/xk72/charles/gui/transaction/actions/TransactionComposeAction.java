/*
 * Creates an editable copy of a transaction for composing a new request and adds it to the nearest
 * Path ancestor, marked with a Select property. A transaction that has only a response first has
 * its response header and body copied into the request side of a clone. A CONNECT transaction is
 * replaced by a new GET for its URL, with the socket protocol turned into https.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.gui.session.actions.AbstractComposeAction;
import com.xk72.charles.model.EditableTransaction;
import com.xk72.charles.model.ModelNode;
import com.xk72.charles.model.Path;
import com.xk72.charles.model.Transaction;
import com.xk72.proxy.http.HttpUtils;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TransactionComposeAction extends AbstractAction {
    
    private final Transaction transaction;
    
    public TransactionComposeAction(Transaction transaction) {
        super("Compose");
        this.transaction = transaction;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (transaction != null) {
            Transaction transaction = this.transaction;
            
            ModelNode parent = transaction.getParent();
            // Climbs to the first Path ancestor, which receives the new node.
            while (!(parent instanceof Path)) {
                parent = parent.getParent();
            }
            
            // Covers transactions that have a response but no request. A clone takes the response
            // header, body and decoded flag as its request, so the original is left unchanged.
            if (transaction.getRequestHeader() == null &&
                    transaction.getRequestBodyStream() == null &&
                    transaction.getResponseHeader() != null &&
                    transaction.getResponseBodyStream() != null) {
                Transaction copy = (Transaction) transaction.clone();
                copy.setRequestHeader(copy.getResponseHeader());
                copy.setRequestBody(copy.getResponseBody());
                copy.setRequestBodyDecoded(copy.isResponseBodyDecoded());
                transaction = copy;
            }
            
            // A CONNECT becomes a GET built from its URL. A socket protocol is switched to https.
            // If the port equals the https default, it is kept as the actual port and the port is
            // set to -1. If https is unsupported, the port is left as it is.
            if ("CONNECT".equals(transaction.getMethod())) {
                Transaction newTransaction = AbstractComposeAction.createTransaction(transaction.toURL(), "GET", null, transaction.getProtocolVersion());
                if ("socket".equals(newTransaction.getProtocol())) {
                    newTransaction.setProtocol("https");
                    try {
                        int port = HttpUtils.getDefaultPort("https");
                        if (port == newTransaction.getPort()) {
                            newTransaction.setActualPort(port);
                            newTransaction.setPort(-1);
                        }
                    } catch (HttpUtils.UnsupportedProtocolException e) {
                    }
                }
                transaction = newTransaction;
            }
            
            EditableTransaction copy = new EditableTransaction(transaction);
            // The property is set before the copy is added to the parent.
            copy.putProperty("Select", Boolean.TRUE);
            parent.addChild(copy);
        }
    }
    
}
