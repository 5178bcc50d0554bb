/*
 * Mouse adapter that opens a viewer's popup menu on a popup-trigger event and leaves the event
 * unconsumed, so later listeners still receive it normally.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ViewerPopupMouseAdapter extends MouseAdapter {
    private TransactionViewer viewer;

    ViewerPopupMouseAdapter(TransactionViewer viewer) {
        this.viewer = viewer;
    }

    /**
     * Both press and release are checked because platforms differ in which of them isPopupTrigger
     * reports as the trigger.
     */
    @Override
    public final void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) showPopup(e);
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        // show the viewer's popup menu, if it has one
        final TransactionViewerPopupMenu popup = viewer.getPopupMenu();
        if (popup != null) popup.show(e);
    }
}
