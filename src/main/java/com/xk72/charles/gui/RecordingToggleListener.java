/*
 * Handles clicks on the tray's recording checkbox by toggling recording from the proxy manager's
 * current state, not from the item event's selection.
 */
package com.xk72.charles.gui;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

import java.awt.CheckboxMenuItem;
import java.awt.event.ActionEvent;
import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class RecordingToggleListener implements ItemListener {
    private CharlesContext context;
    private CheckboxMenuItem menuItem;
    private CharlesFrame frame;

    RecordingToggleListener(final CharlesContext charlesContext, final CheckboxMenuItem checkboxMenuItem, final CharlesFrame charlesFrame) {
        this.context = charlesContext;
        this.menuItem = checkboxMenuItem;
        this.frame = charlesFrame;
    }

    /**
     * Three cases: if recording, stop it and untick the box; if the selected frame is a
     * SessionFrame, record into its session; otherwise run the frame's new-session action and tick
     * the box.
     */
    @Override
    public final void itemStateChanged(final ItemEvent ev) {
        if (this.context.getProxyManager().getRecordingSession() != null) {
            this.context.getProxyManager().setRecordingSession((Session) null);
            this.menuItem.setState(false);
            return;
        }
        final com.xk72.charles.gui.lib.CharlesFileManager selectedFrame;
        if ((selectedFrame = this.frame.getSelectedFrame()) != null && selectedFrame instanceof SessionFrame) {
            this.context.getProxyManager().setRecordingSession(((SessionFrame) selectedFrame).getSession());
            this.menuItem.setState(true);
            return;
        }
        // The new-session action receives an ActionEvent that carries the item event's source and
        // id, with no command string.
        this.frame.newSessionAction.actionPerformed(new ActionEvent(ev.getSource(), ev.getID(), null));
        this.menuItem.setState(true);
    }
}
