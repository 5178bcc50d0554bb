/*
 * Posted when a transaction connects, this task runs on the Swing event thread and tells the table
 * model that a transaction started on that connection.
 */
package com.xk72.charles.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class TransactionStartedTask implements Runnable {

    private ProxyEvent event;
    private ActiveConnectionsListener listener;

    TransactionStartedTask(ActiveConnectionsListener listener, ProxyEvent e) {
        this.listener = listener;
        this.event = e;
    }

    public final void run() {
        listener.connectionsFrame.activeTableModel.transactionStarted(event.getConnection());
    }
}
