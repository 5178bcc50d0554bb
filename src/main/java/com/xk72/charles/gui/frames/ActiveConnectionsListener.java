/*
 * Relays proxy callbacks about connections and transactions to the active-connections table, which
 * must only be changed on the Swing event thread, so each callback wraps its work in a task posted
 * with invokeLater. A Boolean stored on the event under the frame's lock key marks a transaction
 * as in progress. The connect callback sets it. The complete, error, blocked and cancel callbacks
 * act only when it reads true, and they clear it before posting, so a transaction never marked as
 * started posts no ending task.
 */
package com.xk72.charles.gui.frames;

import com.xk72.proxy.Connection;
import com.xk72.proxy.ProxyAdapter;
import com.xk72.proxy.ProxyEvent;

import javax.swing.SwingUtilities;

final class ActiveConnectionsListener extends ProxyAdapter {

    /**
     * Read by the posted tasks to reach the frame's table model.
     */
    final ActiveConnectionsFrame connectionsFrame;

    ActiveConnectionsListener(ActiveConnectionsFrame f) {
        connectionsFrame = f;
    }

    @Override
    public final void connectionEstablished(Connection c) {
        SwingUtilities.invokeLater(new ConnectionAdditionTask(this, c));
    }

    @Override
    public final void connectionTerminated(Connection c) {
        SwingUtilities.invokeLater(new ConnectionRemovalTask(this, c));
    }

    @Override
    public final void connectedToRemote(ProxyEvent e) {
        Connection c = e.getConnection();
        // An event without a connection posts nothing.
        if (c == null) {
            return;
        }

        SwingUtilities.invokeLater(new RemoteConnectionUpdate(this, e));
    }

    @Override
    public final void transactionConnect(ProxyEvent e) {
        Connection c = e.getConnection();
        if (c == null) {
            return;
        }

        // A lock that is already set means this transaction was reported as started before, and
        // that is treated as an illegal state.
        if (isTransactionActive(e)) {
            throw new IllegalStateException("Transaction connected twice?");
        }

        // set lock
        e.setAttribute(ActiveConnectionsFrame.lock, Boolean.TRUE);

        SwingUtilities.invokeLater(new TransactionStartedTask(this, e));
    }

    @Override
    public final void transactionComplete(ProxyEvent e) {
        if (isTransactionActive(e)) {
            // unset lock
            e.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);

            SwingUtilities.invokeLater(new TransactionCompleteTask(this, e));
        }
    }

    private static boolean isTransactionActive(ProxyEvent e) {
        // A missing attribute counts as inactive; the null check keeps the unboxing from failing.
        final Boolean lock = (Boolean) e.getAttribute(ActiveConnectionsFrame.lock);
        return lock != null && lock;
    }

    @Override
    public final void transactionException(ProxyEvent te) {
        if (isTransactionActive(te)) {
            // unset lock
            te.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);

            SwingUtilities.invokeLater(new TransactionErrorTask(this, te));
        }
    }

    @Override
    public final void transactionBlocked(ProxyEvent e) {
        if (isTransactionActive(e)) {
            // unset lock
            e.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);

            SwingUtilities.invokeLater(new TransactionBlockedTask(this, e));
        }
    }

    @Override
    public final void cancelTransaction(ProxyEvent e) {
        if (isTransactionActive(e)) {
            // unset lock
            e.setAttribute(ActiveConnectionsFrame.lock, Boolean.FALSE);

            SwingUtilities.invokeLater(new TransactionCancelledTask(this, e));
        }
    }
}
