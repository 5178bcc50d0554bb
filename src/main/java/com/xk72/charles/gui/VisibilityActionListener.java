/*
 * Action wrapper that hides the frame when it is showing and not minimised, unless the macOS
 * integration reports it as hidden. In every other case it passes the event on to the delegate
 * listener.
 */
package com.xk72.charles.gui;

import com.xk72.charles.macos.MacProxySettings;
import com.xk72.charles.macos.desktop.MacOSIntegration;

import java.awt.Frame;
import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class VisibilityActionListener implements ActionListener {
  private CharlesFrame frame;
  private ActionListener delegate;

  VisibilityActionListener(CharlesFrame charlesFrame, ActionListener actionListener) {
    frame = charlesFrame;
    delegate = actionListener;
  }

  @Override
  public final void actionPerformed(ActionEvent e) {
    if (frame.isShowing() && frame.getState() == Frame.NORMAL) {
      // Where the macOS settings are unsupported, the hidden check is skipped and the frame is
      // hidden directly.
      if (!MacProxySettings.isSupported() || !((MacOSIntegration) MacProxySettings.getInstance()).isHidden()) {
        frame.setVisible(false);
        return;
      }
    }
    delegate.actionPerformed(e);
  }
}
