/*
 * Shows the frame again when the app is raised to the foreground while the frame is not visible.
 * Moving to the background does nothing.
 */
package com.xk72.charles.macos.desktop;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.desktop.AppForegroundEvent;
import java.awt.desktop.AppForegroundListener;

final class FrameForegroundListener implements AppForegroundListener {
    private CharlesFrame frame;

    FrameForegroundListener(CharlesFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void appRaisedToForeground(AppForegroundEvent event) {
        if (!frame.isVisible())
            frame.setVisible(true);
    }

    @Override
    public final void appMovedToBackground(AppForegroundEvent event) {
    }
}
