/*
 * Action that points the proxy manager's recording session at the file manager's current session,
 * which is read again each time the action fires rather than when the action is built.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.actions.CharlesAction;
import com.xk72.charles.model.Session;

import java.awt.event.ActionEvent;

class CharlesFrameClosure15 extends CharlesAction {
  final CharlesFrame frame;

  CharlesFrameClosure15(CharlesFrame frame, String text, String description) {
    super(text, description);
    this.frame = frame;
  }

  @Override
  public void actionPerformed(ActionEvent e) {
    Session selectedSession = frame.ctx.getFileManager().getCurrentSession();
    frame.ctx.getProxyManager().setRecordingSession(selectedSession);
  }
}
