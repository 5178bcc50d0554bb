/*
 * Connects the application to java.awt.Desktop app events. install registers a hidden-state
 * tracker and a foreground listener, and sets About, Preferences, Quit and open-file handlers
 * bound to the given frame. The tracker writes the hidden field that isHidden returns, so it stays
 * false until the first hide event arrives.
 */
package com.xk72.charles.macos.desktop;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.macos.AbstractMacOSIntegration;
import com.xk72.charles.macos.MacOSNative;

import java.awt.Desktop;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class MacOSIntegrationImpl extends AbstractMacOSIntegration implements MacOSIntegration {
    static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.macos.gui.MacOSGUIImpl");

    boolean hidden;

    public MacOSIntegrationImpl() {
        MacOSNative.beginAppNapActivity();
    }

    @Override
    public final void install(CharlesFrame frame) {
        // addAppEventListener accumulates listeners while the set handlers replace earlier ones,
        // so a second install adds another tracker and another foreground listener.
        Desktop.getDesktop().addAppEventListener(new AppHiddenTracker(this));
        Desktop.getDesktop().addAppEventListener(new FrameForegroundListener(frame));
        Desktop.getDesktop().setAboutHandler(new FrameAboutHandler(frame));
        Desktop.getDesktop().setPreferencesHandler(new FramePreferencesHandler(frame));
        Desktop.getDesktop().setQuitHandler(new FrameQuitHandler(frame));
        Desktop.getDesktop().setOpenFileHandler(new FileOpenHandler());
    }

    @Override
    public final void requestForeground() {
        Desktop.getDesktop().requestForeground(true);
    }

    @Override
    public final boolean isHidden() {
        return hidden;
    }
}
