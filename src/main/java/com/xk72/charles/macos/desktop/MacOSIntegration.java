/*
 * Contract for hooking a main frame into the desktop and for reporting whether the app is hidden.
 */
package com.xk72.charles.macos.desktop;

import com.xk72.charles.gui.CharlesFrame;

public interface MacOSIntegration {
    void install(CharlesFrame frame);
    boolean isHidden();
    void requestForeground();
}
