/*
 * Swing action that sets the logging level on the listener's configuration to
 * LogFrame.DEBUG_LEVEL, which is Level.FINE.
 */
package com.xk72.charles.gui.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class LogFrameClosure1x1
    extends AbstractAction
{

    final LogPopupListener popupListener;

    LogFrameClosure1x1(LogPopupListener listener, String name)
    {
        super(name);
        popupListener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        popupListener.configuration.setLoggingLevel(LogFrame.DEBUG_LEVEL);
    }
}
