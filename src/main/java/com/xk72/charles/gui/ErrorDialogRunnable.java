/*
 * Shows an error dialog over the active window, built from an optional message and the throwable's
 * message. It hides the shared splash window while the dialog is up and shows it again once
 * showMessage returns.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.lib.ExtendedJOptionPane;

import java.awt.KeyboardFocusManager;

final class ErrorDialogRunnable implements Runnable
{
    private String message;
    private Throwable throwable;
    private String title;
    private GuiContext owner;

    ErrorDialogRunnable(GuiContext guiContext0, String message, Throwable throwable, String title)
    {
        this.owner = guiContext0;
        this.message = message;
        this.throwable = throwable;
        this.title = title;
    }

    public final void run()
    {
        if (this.owner.splash != null) {
            this.owner.splash.setVisible(false);
        }

        // Either part may be missing; trim drops the blank-line separator, so a null message with
        // throwable text "boom" yields just "boom".
        String message = (this.message != null ? this.message : "") +
            (this.throwable == null || this.throwable.getMessage() == null ? "" : "\n\n" + this.throwable.getMessage());

        ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(), message.trim(), this.title, 0);
        if (this.owner.splash != null) {
            this.owner.splash.setVisible(true);
        }
    }
}
