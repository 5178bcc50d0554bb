/*
 * Builds the main frame on the event thread for Main.createInterface. It first applies the
 * configured display font and size, then stores the new frame in Main.frame, where StartupTask and
 * UiInitializer later read it.
 */
package com.xk72.charles.main;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.config.UserInterfaceConfiguration;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.utils.UIUtils;

final class FrameCreationTask implements Runnable {
    private CharlesContext context;
    private Main main;

    FrameCreationTask(Main main, CharlesContext context) {
        this.main = main;
        this.context = context;
    }

    @Override
    public final void run() {
        UserInterfaceConfiguration userInterfaceConfiguration = context.getConfiguration().getUserInterfaceConfiguration();
        UIUtils.setDisplayFont(userInterfaceConfiguration.getDisplayFont(), userInterfaceConfiguration.getDisplayFontSize());
        main.frame = new CharlesFrame(context);
    }
}
