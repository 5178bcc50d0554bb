/*
 * Asks on the Swing event thread whether the application may exit, blocking the caller until an
 * ExitTask has run context.exit(0, true).
 */
package com.xk72.charles;

import com.xk72.charles.unsafe.ExitDecider;

import java.lang.reflect.InvocationTargetException;

import javax.swing.SwingUtilities;

final class ExitConfirmer implements ExitDecider {
    final CharlesContext context;

    ExitConfirmer(CharlesContext context) {
        this.context = context;
    }

    @Override
    public final boolean shouldTerminate() {
        // A one-element array lets the task hand its result back; it stays false if the task
        // throws or the wait is interrupted.
        boolean[] result = new boolean[]{false};

        try {
            SwingUtilities.invokeAndWait(new ExitTask(this, result));
        } catch (InvocationTargetException e) {
            e.printStackTrace();
        } catch (InterruptedException e) {
            e.printStackTrace();
        }

        return result[0];
    }
}
