package com.xk72.charles.gui.utils;

import java.awt.Font;
import java.awt.Window;
import java.lang.reflect.InvocationTargetException;
import java.util.Collections;

import javax.swing.SwingUtilities;
import javax.swing.UIManager;
import javax.swing.plaf.FontUIResource;

/**
 * Helpers for the Swing interface.
 */
public final class UIUtils {

    private UIUtils() {
    }

    /**
     * Runs the task on the event thread and returns once it has run.
     */
    public static void invokeOnEventThread(Runnable task) {
        if (SwingUtilities.isEventDispatchThread()) {
            task.run();
            return;
        }
        try {
            SwingUtilities.invokeAndWait(task);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        } catch (InvocationTargetException e) {
            throw new IllegalStateException(e.getCause());
        }
    }

    /**
     * Makes every font of the look and feel the named font and size; a null name keeps each
     * font's family, and Integer.MAX_VALUE its size.
     */
    public static void setDisplayFont(String font, Integer size) {
        for (Object key : Collections.list(UIManager.getDefaults().keys())) {
            final Object value = UIManager.get(key);
            if (value instanceof FontUIResource) {
                final Font current = (Font) value;
                final int points = size == null || size == Integer.MAX_VALUE ? current.getSize() : size;
                UIManager.put(key, new FontUIResource(font != null ? font : current.getFamily(), current.getStyle(), points));
            }
        }
    }

    /**
     * Changes the font and shows the open windows in it.
     */
    public static void updateDisplayFont(String font, Integer size) {
        setDisplayFont(font, size);
        for (Window window : Window.getWindows()) {
            SwingUtilities.updateComponentTreeUI(window);
        }
    }
}
