/*
 * Runs an option dialog as a Runnable and writes the dialog's return value into the first slot of
 * a caller-supplied array, where the caller reads the answer after the task has run. Any splash
 * screen is hidden while the dialog is open.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;
import java.awt.Window;

final class OptionDialogTask implements Runnable {
    private String title;
    /**
     * Output slot: only index 0 is written, so the array needs at least one element.
     */
    private int[] result;
    private String message;
    private String messageDetail;
    private int messageType;
    private String[] options;
    private String initialValue;
    private GuiContext frame;

    OptionDialogTask(final GuiContext context, final String title, final int[] result, final String message, final String messageDetail, final int messageType, final String[] options, final String initialValue) {
        this.frame = context;
        this.title = title;
        this.result = result;
        this.message = message;
        this.messageDetail = messageDetail;
        this.messageType = messageType;
        this.options = options;
        this.initialValue = initialValue;
    }

    @Override
    public final void run() {
        // The splash is hidden before the dialog opens and shown again once showOptionDialog
        // returns.
        if (this.frame.splash != null) {
            this.frame.splash.setVisible(false);
        }
        final Window activeWindow;
        // When no window is active or the active one is hidden, a tray message with the title is
        // also shown; a null title skips it, and the dialog still opens with a possibly null
        // parent.
        if (((activeWindow = KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow()) == null || !activeWindow.isVisible()) && this.title != null) {
            SystemTrayIcon.showMessage("Charles Proxy", this.title);
        }
        this.result[0] = ExtendedJOptionPane.showOptionDialog(activeWindow, this.message, this.messageDetail, this.messageType, 3, null, this.options, this.initialValue);
        if (this.frame.splash != null) {
            this.frame.splash.setVisible(true);
        }
    }
}
