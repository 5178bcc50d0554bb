/*
 * Keeps a settings sub-dialog placed relative to another window: each time the watched component
 * moves, the dialog is re-centred on that window.
 */
package com.xk72.charles.gui.settings;

import java.awt.Window;
import java.awt.event.ComponentAdapter;
import java.awt.event.ComponentEvent;

final class DialogLocationFollower extends ComponentAdapter {
    private Window window;
    private SettingsDialog$SubSettingsDialog dialog;

    DialogLocationFollower(SettingsDialog$SubSettingsDialog dialog, Window window) {
        this.dialog = dialog;
        this.window = window;
    }

    @Override
    public final void componentMoved(ComponentEvent e) {
        dialog.setLocationRelativeTo(window);
    }
}
