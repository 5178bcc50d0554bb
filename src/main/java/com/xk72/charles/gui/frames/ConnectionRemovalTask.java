/*
 * Posted by the connection listener on connectionTerminated, this task runs on the Swing event
 * thread and removes that connection from the frame's table model.
 */
package com.xk72.charles.gui.frames;

import com.xk72.proxy.Connection;

final class ConnectionRemovalTask implements Runnable {

    private Connection connection;
    private ActiveConnectionsListener listener;

    ConnectionRemovalTask(ActiveConnectionsListener listener, Connection c) {
        this.listener = listener;
        this.connection = c;
    }

    public final void run() {
        listener.connectionsFrame.activeTableModel.remove(connection);
    }
}
