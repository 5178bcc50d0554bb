/*
 * Shows a context menu over a chart table with export and copy actions; a new menu is built for
 * each popup and placed at the mouse position over whichever component received the event.
 */
package com.xk72.charles.gui.transaction.chart;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class ChartPopupListener extends MouseAdapter {

    final ChartJTable table;

    ChartPopupListener(ChartJTable table) {
        super();
        this.table = table;
    }

    @Override
    public void mousePressed(MouseEvent event) {
        // Both press and release are checked because platforms differ on which of the two is the
        // popup trigger; consuming the event lets later listeners that check isConsumed skip it.
        if (event.isPopupTrigger()) {
            showPopupMenu(event);
            event.consume();
        }
    }

    @Override
    public void mouseReleased(MouseEvent event) {
        if (event.isPopupTrigger()) {
            showPopupMenu(event);
            event.consume();
        }
    }

    private void showPopupMenu(MouseEvent event) {
        JPopupMenu menu = new JPopupMenu();
        menu.add(new ChartJTableClosure1x1(this, "Export Chart..."));
        menu.add(new ChartJTableClosure1x2(this, "Copy Chart"));
        menu.show((Component)event.getSource(), event.getX(), event.getY());
    }
}
