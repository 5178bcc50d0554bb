/*
 * Posted when a transaction is blocked, this task runs on the Swing event thread and reports the
 * connection to the table model as a completed transaction.
 */
package com.xk72.charles.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class TransactionBlockedTask implements Runnable {

    private ProxyEvent event;
    private ActiveConnectionsListener listener;

    TransactionBlockedTask(ActiveConnectionsListener listener, ProxyEvent e) {
        this.listener = listener;
        this.event = e;
    }

    public final void run() {
        listener.connectionsFrame.activeTableModel.transactionComplete(event.getConnection());
    }
}
