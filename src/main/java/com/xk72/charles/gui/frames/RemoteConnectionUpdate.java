/*
 * Runnable that passes one ProxyEvent's connection, along with the event, to the table model's
 * remoteConnection. It reads the frame's activeTableModel only when run, so the frame's table must
 * already exist by then.
 */
package com.xk72.charles.gui.frames;

import com.xk72.proxy.ProxyEvent;

final class RemoteConnectionUpdate
    implements Runnable
{

    @Override
    public final void run()
    {
        listener.connectionsFrame.activeTableModel.remoteConnection(event.getConnection(), event);
    }

    RemoteConnectionUpdate(ActiveConnectionsListener activeconnectionslistener, ProxyEvent proxyevent)
    {
        listener = activeconnectionslistener;
        event = proxyevent;
    }

    private ProxyEvent event;
    private ActiveConnectionsListener listener;
}
