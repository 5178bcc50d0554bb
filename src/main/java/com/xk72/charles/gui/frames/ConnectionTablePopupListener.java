/*
 * Adds a context menu to the connections table, offering Cancel and Terminate for the connection
 * under the mouse, on top of the inherited column-sort handling.
 */
package com.xk72.charles.gui.frames;

import com.xk72.proxy.Connection;

import java.awt.Component;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

import com.xk72.charles.gui.lib.table.ColumnSortMouseListener;

class ConnectionTablePopupListener extends ColumnSortMouseListener {

    ConnectionTablePopupListener() {
        super(5);
    }

    public void mousePressed(MouseEvent e) {
        // The popup trigger arrives on press on some platforms and on release on others, so both
        // handlers check it; consume marks the event as handled.
        if (e.isPopupTrigger()) {
            showPopup(e);
            e.consume();
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
            e.consume();
        }
    }

    private void showPopup(MouseEvent e) {
        JTable table = (JTable) e.getSource();
        // The value at column -1 of the clicked row is cast to that row's Connection.
        final Connection c = (Connection) table.getValueAt(table.rowAtPoint(e.getPoint()), -1);

        final JPopupMenu popupMenu = new JPopupMenu();
        popupMenu.add(new ActiveConnectionsFrameClosure4x1(this, "Cancel", c));
        popupMenu.add(new ActiveConnectionsFrameClosure4x2(this, "Terminate", c));
        popupMenu.show((Component) e.getSource(), e.getX(), e.getY());

    }
}
