/*
 * Routes the platform's Preferences request to the frame's preferencesAction, firing it with a
 * synthetic ActionEvent whose source is the frame, with id 0 and a null command.
 */
package com.xk72.charles.macos.desktop;

import com.xk72.charles.gui.CharlesFrame;

import java.awt.desktop.PreferencesEvent;
import java.awt.desktop.PreferencesHandler;
import java.awt.event.ActionEvent;

final class FramePreferencesHandler implements PreferencesHandler {
    private CharlesFrame frame;

    FramePreferencesHandler(CharlesFrame frame) {
        this.frame = frame;
    }

    @Override
    public final void handlePreferences(PreferencesEvent event) {
        frame.preferencesAction.actionPerformed(new ActionEvent(frame, 0, null));
    }
}
