/*
 * Posted when a transaction completes, this task runs on the Swing event thread and tells the
 * table model that the connection's transaction completed.
 */
package com.xk72.charles.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class TransactionCompleteTask implements Runnable {

    private ProxyEvent event;
    private ActiveConnectionsListener listener;

    TransactionCompleteTask(ActiveConnectionsListener listener, ProxyEvent e) {
        this.listener = listener;
        this.event = e;
    }

    public final void run() {
        listener.connectionsFrame.activeTableModel.transactionComplete(event.getConnection());
    }
}
