/*
 * Shows a context menu over the cookie tree table so that cookies can be appended, inserted next
 * to another cookie or deleted. Each mouse press or release that the platform marks as a popup
 * trigger builds a fresh menu in showPopup. The menu actions call into the table's
 * CookieTreeTableModel and then expand the new cookie's node so that its property rows are
 * visible.
 */
package com.xk72.charles.gui.transaction.editors;

import com.xk72.charles.gui.lib.treetable.JTreeTable;
import com.xk72.proxy.lib.cookies.Cookie;

import java.awt.Component;
import java.awt.event.ActionEvent;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.AbstractAction;
import javax.swing.JPopupMenu;
import javax.swing.tree.TreePath;

@SuppressWarnings("serial")
class CookieTablePopupListener extends MouseAdapter {
    final JTreeTable treeTable;

    CookieTablePopupListener(JTreeTable treeTable) {
        this.treeTable = treeTable;
    }

    /**
     * Both press and release are checked because platforms differ on which of the two is the popup
     * trigger.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    private void showPopup(MouseEvent event) {
        // The cast requires the table to be backed by a CookieTreeTableModel, such as the one
        // SetCookieEditor builds.
        CookieTreeTableModel treeTableModel = (CookieTreeTableModel) treeTable.getTreeTableModel();
        int row = treeTable.rowAtPoint(event.getPoint());

        JPopupMenu popup = new JPopupMenu();
        // A click below the last row, where rowAtPoint gives -1, offers only appending a cookie at
        // the end of the list.
        if (row < 0) {
            popup.add(new AbstractAction("Insert New") {
                @Override
                public void actionPerformed(ActionEvent e) {
                    Object cookie = treeTableModel.addCookie();
                    // Expanding the path from root to cookie reveals the seven property rows of
                    // the cookie just added.
                    treeTable.getTree().expandPath(new TreePath(new Object[]{treeTableModel.getRoot(), cookie}));
                }
            });
        } else {
            final Cookie cookie;
            // Column -1 makes the model return the cookie that owns the row, so right-clicking a
            // property row such as Path acts on its parent cookie. A null result adds no items.
            if ((cookie = (Cookie) treeTable.getValueAt(row, -1)) != null) {
                popup.add(new AbstractAction("Insert After") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Object cookie2 = treeTableModel.insertCookieAfter(cookie);
                        treeTable.getTree().expandPath(new TreePath(new Object[]{treeTableModel.getRoot(), cookie2}));
                    }
                });
                popup.add(new AbstractAction("Insert Before") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        Object cookie2 = treeTableModel.insertCookieBefore(cookie);
                        treeTable.getTree().expandPath(new TreePath(new Object[]{treeTableModel.getRoot(), cookie2}));
                    }
                });
                popup.add(new AbstractAction("Delete") {
                    @Override
                    public void actionPerformed(ActionEvent e) {
                        treeTableModel.removeCookie(cookie);
                    }
                });
            }
        }

        popup.show((Component) event.getSource(), event.getX(), event.getY());
    }
}
