/*
 * Creates the splash window, stores it in the owner's shared splash field, which error dialogs
 * hide and restore, and shows it.
 */
package com.xk72.charles.gui;

final class SplashWindowRunnable implements Runnable
{
    private GuiContext owner;

    SplashWindowRunnable(GuiContext guiContext0)
    {
        this.owner = guiContext0;
    }

    public final void run()
    {
        this.owner.splash = new SplashWindow();
        this.owner.splash.setVisible(true);
    }
}
