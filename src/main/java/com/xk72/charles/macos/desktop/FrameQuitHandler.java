/*
 * Hands the platform's quit request to the frame's quitAction and then always cancels the platform
 * quit, so the app ends only if that action ends it.
 */
package com.xk72.charles.macos.desktop;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.desktop.QuitEvent;
import java.awt.desktop.QuitHandler;
import java.awt.desktop.QuitResponse;
import java.awt.event.ActionEvent;

final class FrameQuitHandler implements QuitHandler {
    private CharlesFrame frame;

    FrameQuitHandler(CharlesFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handleQuitRequestWith(QuitEvent event, QuitResponse response) {
        frame.quitAction.actionPerformed(new ActionEvent(frame, 0, null));
        response.cancelQuit();
    }
}
