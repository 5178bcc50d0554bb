/*
 * Ties a checkbox-style item to the proxy manager's recording session. Selecting it records into
 * the session of the frame's selected window, but only when that window is a SessionFrame;
 * deselecting it clears the recording session.
 */
package com.xk72.charles.gui;

import com.xk72.charles.ProxyManager;
import com.xk72.charles.gui.lib.CharlesFileManager;
import com.xk72.charles.gui.session.SessionFrame;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class SessionFrameSelectListener implements ItemListener {
  private ProxyManager sessionSelection;
  private CharlesFrame frame;

  SessionFrameSelectListener(CharlesFrame charlesFrame, ProxyManager sessionSelection) {
    frame = charlesFrame;
    this.sessionSelection = sessionSelection;
  }

  @Override
  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      CharlesFileManager selectedFrame = frame.getSelectedFrame();
      // With no selected window, or one that is not a SessionFrame, selecting the item changes
      // nothing.
      if (selectedFrame != null) {
        if (selectedFrame instanceof SessionFrame) {
          sessionSelection.setRecordingSession(((SessionFrame) selectedFrame).getSession());
        }
      }
    }
    else {
      // Clears only when a session is set, so deselecting while nothing is recording makes no
      // setter call.
      if (sessionSelection.getRecordingSession() != null) {
        sessionSelection.setRecordingSession(null);
      }
    }
  }
}
