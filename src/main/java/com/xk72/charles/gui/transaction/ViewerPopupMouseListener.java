/*
 * Popup listener that TransactionCombinedPanel attaches to each viewer. Unlike
 * ViewerPopupMouseAdapter, it skips events already consumed and consumes the trigger itself, so
 * among listeners that check consumption, one trigger opens at most one popup.
 */
package com.xk72.charles.gui.transaction;

import com.xk72.charles.gui.transaction.popups.TransactionViewerPopupMenu;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

final class ViewerPopupMouseListener extends MouseAdapter {
    private TransactionViewer viewer;

    ViewerPopupMouseListener(TransactionViewer viewer) {
        this.viewer = viewer;
    }

    @Override
    public final void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) showPopup(e);
    }

    @Override
    public final void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) showPopup(e);
    }

    private void showPopup(MouseEvent e) {
        if (e.isConsumed()) return;

        // show the viewer's popup menu, if it has one
        final TransactionViewerPopupMenu popup = viewer.getPopupMenu();
        if (popup != null) popup.show(e);
        // The event is consumed even when the viewer has no popup menu.
        e.consume();
    }
}
