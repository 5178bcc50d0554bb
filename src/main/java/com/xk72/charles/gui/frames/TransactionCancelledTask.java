/*
 * Posted when a transaction is cancelled, this task runs on the Swing event thread and tells the
 * table model that the connection's transaction was cancelled.
 */
package com.xk72.charles.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class TransactionCancelledTask implements Runnable {

    private ProxyEvent event;
    private ActiveConnectionsListener listener;

    TransactionCancelledTask(ActiveConnectionsListener listener, ProxyEvent e) {
        this.listener = listener;
        this.event = e;
    }

    public final void run() {
        listener.connectionsFrame.activeTableModel.transactionCancelled(event.getConnection());
    }
}
