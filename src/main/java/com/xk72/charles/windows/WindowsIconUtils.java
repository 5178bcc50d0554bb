package com.xk72.charles.windows;

import java.awt.Window;

/**
 * Sets the icon in the Windows title bar.
 *
 */
public class WindowsIconUtils {
    public static native void setIconX(Window win, String name);

    /**
     * Set the icon on a native window
     *
     * @param window The window to set the icon for
     * @return true if call to set native icon was executed.
     */
    @SuppressWarnings("TypeMayBeWeakened")
    public static boolean setIcon(Window window) {
        if (WindowsManager.isCharlesLoaded() && WindowsManager.isJawtLoaded()) {
            try {
                setIconX(window, "charles.ico");
            } catch (Throwable ignored) {
            }
            return true;
        } else {
            return false;
        }
    }
}
