/*
 * Action that interrupts the connection behind a transaction. When the transaction is null or has
 * no interruptable channel, triggering it does nothing.
 */
package com.xk72.charles.gui.transaction.actions;

import com.xk72.charles.model.Transaction;
import com.xk72.proxy.Connection;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

public class TerminateAction extends AbstractAction {
    
    private final Transaction transaction;
    
    public TerminateAction(Transaction transaction) {
        super("Terminate");
        this.transaction = transaction;
    }
    
    @Override
    public void actionPerformed(ActionEvent actionEvent) {
        if (transaction != null) {
            Connection channel = transaction.getInterruptableChannel();
            if (channel != null) {
                channel.interrupt();
            }
        }
    }
    
}
