package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.utils.UIUtils;

import javax.swing.SwingUtilities;

/**
 * The context of a run with windows: a splash window while it starts, the main window after, and
 * status lines shown in them.
 */
public class GuiContext extends CharlesContext {
    volatile SplashWindow splash;

    public GuiContext() {
        UIUtils.invokeOnEventThread(new SplashWindowRunnable(this));
    }

    /**
     * The context of the running program.
     */
    public static GuiContext loadAllTools() {
        return (GuiContext) CharlesContext.getInstance();
    }

    public SplashWindow getSplash() {
        return splash;
    }

    public void showMainWindow() {
        UIUtils.invokeOnEventThread(() -> CharlesFrame.getInstance().setVisible(true));
    }

    public void closeSplashLater() {
        SwingUtilities.invokeLater(() -> {
            if (splash != null) {
                splash.close();
                splash = null;
            }
        });
    }

    @Override
    public void status(String message) {
        SwingUtilities.invokeLater(new ShowStatusRunnable(this, message));
    }
}
