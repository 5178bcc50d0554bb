/*
 * Shows a context menu on the log view whose one item toggles debug logging; the item is chosen
 * from the startup configuration each time the menu opens.
 */
package com.xk72.charles.gui.frames;

import com.xk72.charles.config.StartupConfiguration;

import java.awt.Component;
import java.awt.event.MouseAdapter;
import java.awt.event.MouseEvent;

import javax.swing.JPopupMenu;

class LogFramePopupListener extends MouseAdapter {

    final StartupConfiguration configuration;

    LogFramePopupListener(StartupConfiguration configuration) {
        this.configuration = configuration;
    }

    public void mousePressed(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    public void mouseReleased(MouseEvent e) {
        if (e.isPopupTrigger()) {
            showPopup(e);
        }
    }

    private void showPopup(MouseEvent e) {
        JPopupMenu popupMenu = new JPopupMenu();

        // A null logging level means debug logging is off, so the enable item is offered; any
        // other level offers the disable item.
        if (configuration.getLoggingLevel() == null) {
            popupMenu.add(new LogFrameClosure1x1(this, "Enable Debug Logging"));
        } else {
            popupMenu.add(new LogFrameClosure1x2(this, "Disable Debug Logging"));
        }

        popupMenu.show((Component) e.getSource(), e.getX(), e.getY());
    }

}
