/*
 * Swing action that passes null as the logging level to the listener's configuration, in place of
 * the level the debug action sets.
 */
package com.xk72.charles.gui.frames;

import java.awt.event.ActionEvent;

import javax.swing.AbstractAction;

class LogFrameClosure1x2
    extends AbstractAction
{

    final LogPopupListener popupListener;

    LogFrameClosure1x2(LogPopupListener listener, String name)
    {
        super(name);
        popupListener = listener;
    }

    @Override
    public void actionPerformed(ActionEvent event)
    {
        popupListener.configuration.setLoggingLevel(null);
    }
}
