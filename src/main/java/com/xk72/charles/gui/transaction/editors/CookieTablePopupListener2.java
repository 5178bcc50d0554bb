/*
 * Shows a context menu on a cookie table and acts on the table's editable model. A click on empty
 * space offers inserting a new cookie. A click on a row offers deleting it or inserting before or
 * after it.
 */
package com.xk72.charles.gui.transaction.editors;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;
import javax.swing.JTable;

class CookieTablePopupListener2 extends MouseAdapter {

    private JTable table;

    CookieTablePopupListener2(JTable table) {
        this.table = table;
    }

    /**
     * Both press and release are checked because which of them is the popup trigger differs
     * between platforms.
     */
    @Override
    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            this.showPopup(e);
        }
    }

    @Override
    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            this.showPopup(e);
        }
    }

    private void showPopup(MouseEvent e) {
        int row = table.rowAtPoint(e.getPoint());
        if (row < 0) {
            row = -1;
        } else {
            // The view row is mapped to the model index so the actions hit the right cookie when
            // the table is sorted or filtered.
            row = table.convertRowIndexToModel(row);
        }

        CookieEditor.EditableCookieTableModel model = (CookieEditor.EditableCookieTableModel) table.getModel();

        //
        // Construct the menu
        //
        JPopupMenu popup = new JPopupMenu();

        if (row < 0) {
            popup.add(new CookieEditorClosure1x1(this, "Insert New", model)); //$NON-NLS-1$
        } else {
            popup.add(new CookieEditorClosure1x2(this, "Delete", model, row)); //$NON-NLS-1$
            popup.add(new CookieEditorClosure1x3(this, "Insert Before", model, row)); //$NON-NLS-1$
            popup.add(new CookieEditorClosure1x4(this, "Insert After", model, row)); //$NON-NLS-1$
        }

        popup.show((Component) e.getSource(), e.getX(), e.getY());
    }
}
