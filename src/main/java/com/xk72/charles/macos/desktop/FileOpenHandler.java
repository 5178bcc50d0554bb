/*
 * Passes the files the platform asks the app to open to the context's file manager. If that
 * throws, it logs the exception and shows an error dialog over whichever window currently has
 * keyboard focus.
 */
package com.xk72.charles.macos.desktop;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.lib.ExtendedJOptionPane;
import com.xk72.util.NameUtils;

import java.awt.KeyboardFocusManager;
import java.awt.desktop.OpenFilesEvent;
import java.awt.desktop.OpenFilesHandler;

final class FileOpenHandler implements OpenFilesHandler {
    @Override
    public final void openFiles(OpenFilesEvent event) {
        try {
            CharlesContext.getInstance().getFileManager().openFiles(event.getFiles());
        } catch (Exception e) {
            MacOSIntegrationImpl.logger.warn(e.toString(), e);
            ExtendedJOptionPane.showMessage(KeyboardFocusManager.getCurrentKeyboardFocusManager().getActiveWindow(),
                "Charles could not open this file due to the following error: " + NameUtils.describe(e),
                "Open Failed", 0);
        }
    }
}
