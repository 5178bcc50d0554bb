/*
 * Routes the platform's About request to the frame's aboutCharlesAction, firing it with a
 * synthetic ActionEvent whose source is the frame, with id 0 and a null command.
 */
package com.xk72.charles.macos.desktop;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.desktop.AboutEvent;
import java.awt.desktop.AboutHandler;
import java.awt.event.ActionEvent;

final class FrameAboutHandler implements AboutHandler {
    private CharlesFrame frame;

    FrameAboutHandler(CharlesFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handleAbout(AboutEvent event) {
        frame.aboutCharlesAction.actionPerformed(new ActionEvent(frame, 0, null));
    }
}
