/*
 * Swing action holding a label and a connection that resets the connection when it is triggered.
 * With a null connection, triggering it does nothing.
 */
package com.xk72.charles.gui.frames;

import com.xk72.proxy.Connection;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class ActiveConnectionsFrameClosure4x2
    extends AbstractAction
{

    final Connection channel;
    final ConnectionTablePopupListener popupListener;

    ActiveConnectionsFrameClosure4x2(ConnectionTablePopupListener listener, String name, Connection connection)
    {
        super(name);
        popupListener = listener;
        channel = connection;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        if(channel != null)
            channel.reset();
    }
}
