/*
 * Adds a Swing interface to the inherited startup sequence: each hook checks the inherited
 * headless flag and either defers to the superclass or posts GUI work to the event thread.
 * createInterface builds the frame through FrameCreationTask. initInterface and startInterface
 * then queue UiInitializer and StartupTask, and both of those read Main.frame, so the frame must
 * already exist when they run. finishStartup is posted to the event thread in both headless and
 * GUI runs.
 */
package com.xk72.charles.main;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.GuiContext;
import com.xk72.charles.gui.SplashWindow;
import com.xk72.charles.gui.utils.UIUtils;

import java.util.List;

import javax.swing.SwingUtilities;

import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class Main extends com.xk72.charles.Main {
    private static final Logger logger = LoggerFactory.getLogger("com.xk72.charles.main.Main");

    static {
        String[] names = {"Charles Small", "Charles Default", "Charles Medium", "Charles Large"};
    }

    CharlesFrame frame;

	public static void main(String argv[]) {
        Main main = new Main();
        try {
            // Only a RuntimeException from start is caught here; it is logged and the JVM exits
            // with status 1.
            main.start(argv);
        } catch (RuntimeException e) {
            logger.error("Failed to start Charles", e);
            System.exit(1);
        }
    }

    @Override
    protected final CharlesContext createContext() {
        return headless ? super.createContext() : new GuiContext();
    }

    @Override
    protected final void showInterface() {
        if (!headless)
            GuiContext.loadAllTools().showMainWindow();
        else
            super.showInterface();
    }

    @Override
    protected final void createInterface(CharlesContext context) {
        if (!headless)
            UIUtils.invokeOnEventThread(new FrameCreationTask(this, context));
        else
            super.createInterface(context);
    }

    @Override
    protected final void initInterface(CharlesContext argv) {
        if (!headless) {
            // The splash close is requested before the initializer is queued. UiInitializer
            // finishes by running the inherited initInterface on the event thread.
            GuiContext.loadAllTools().closeSplashLater();
            SwingUtilities.invokeLater(new UiInitializer(this, argv));
        } else
            super.initInterface(argv);
    }

    @Override
    protected final void startInterface(CharlesContext argv) {
        super.startInterface(argv);

        if (!headless)
            SwingUtilities.invokeLater(new StartupTask(this));
    }

    @Override
    protected final void showRegistrationStatus() {
        if (!headless) {
            UIUtils.invokeOnEventThread(new RegistrationStatusTask());
            // Pauses the calling thread for 500 ms after queuing the splash update and before the
            // inherited step runs; an interrupt only cuts the pause short.
            try {
                Thread.sleep(500);
            } catch (InterruptedException e) { }
        }
        super.showRegistrationStatus();
    }

    @Override
    protected final void showSplashStatus() {
        if (!headless) {
            SplashWindow window = GuiContext.loadAllTools().getSplash();
            UIUtils.invokeOnEventThread(new SplashStatusTask(window));
            // executeDelay runs on the calling thread, after SplashStatusTask has been handed to
            // the event thread.
            window.executeDelay();
        } else
            super.showSplashStatus();
    }

    @Override
    protected final void finishStartup(CharlesContext argv, List<String> errors) {
        SwingUtilities.invokeLater(new DeferredStartupTask(this, argv, errors));
    }

    // Runs the inherited implementation for tasks posted to the event thread
    void superInitInterface(CharlesContext context) {
        super.initInterface(context);
    }

    // Runs the inherited implementation for tasks posted to the event thread
    void superFinishStartup(CharlesContext context, List list) {
        super.finishStartup(context, list);
    }
}
