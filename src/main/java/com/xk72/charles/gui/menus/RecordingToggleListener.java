/*
 * Starts or stops recording from the menu. If a recording session exists it is cleared; otherwise
 * recording starts into the selected frame's session when that frame is a SessionFrame.
 */
package com.xk72.charles.gui.menus;

import com.xk72.charles.CharlesContext;
import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.gui.lib.CharlesFileManager;
import com.xk72.charles.gui.session.SessionFrame;
import com.xk72.charles.model.Session;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class RecordingToggleListener implements ActionListener {
    private CharlesFrame frame;

    RecordingToggleListener(CharlesFrame frame) {
        this.frame = frame;
    }

    public final void actionPerformed(ActionEvent actionEvent) {
        if (CharlesContext.getInstance().getProxyManager().getRecordingSession() != null) {
            // Stopping takes precedence, and the early return keeps a stop click from starting a
            // new recording straight away.
            CharlesContext.getInstance().getProxyManager().setRecordingSession((Session)null);
            return;
        }

        CharlesFileManager selectedFrame = null;
        // If no frame is selected or the selected frame is not a session frame, the click does
        // nothing.
        if ((selectedFrame = frame.getSelectedFrame()) != null && selectedFrame instanceof SessionFrame) {
            CharlesContext.getInstance().getProxyManager().setRecordingSession(((SessionFrame)selectedFrame).getSession());
        }
    }
}
