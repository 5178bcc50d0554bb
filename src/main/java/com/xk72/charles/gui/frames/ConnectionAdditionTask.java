/*
 * Posted by the connection listener on connectionEstablished, this task runs on the Swing event
 * thread and adds the new connection to the frame's table model.
 */
package com.xk72.charles.gui.frames;

import com.xk72.proxy.Connection;

final class ConnectionAdditionTask implements Runnable {

    private Connection connection;
    private ActiveConnectionsListener listener;

    ConnectionAdditionTask(ActiveConnectionsListener listener, Connection c) {
        this.listener = listener;
        this.connection = c;
    }

    public final void run() {
        listener.connectionsFrame.activeTableModel.add(connection);
    }
}
