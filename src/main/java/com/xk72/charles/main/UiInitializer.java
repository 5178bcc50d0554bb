/*
 * Event-thread step of Main.initInterface. It initialises the frame, subscribes a UiConfigListener
 * to userInterfaceConfiguration changes, and then runs the inherited initInterface, so frame init
 * always comes before the base step.
 */
package com.xk72.charles.main;

import com.xk72.charles.CharlesContext;

final class UiInitializer implements Runnable {
    private CharlesContext context;
    private Main main;

    UiInitializer(Main main, CharlesContext argv) {
        this.main = main;
        this.context = argv;
    }

    @Override
    public final void run() {
        main.frame.init();
        context.getConfiguration().addPropertyChangeListener("userInterfaceConfiguration", new UiConfigListener());
        main.superInitInterface(context);
    }
}
