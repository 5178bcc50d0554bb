/*
 * Action that opens a settings dialog titled Proxy Settings, owned by the frame; each createDialog
 * call builds a new dialog and a new proxy panel, so panel state does not carry over between
 * openings.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.actions.CharlesShowDialogAction;
import com.xk72.charles.gui.settings.ProxySettingsPanel;
import com.xk72.charles.gui.settings.SettingsDialog;

import java.awt.Window;
import java.awt.event.ActionEvent;

class CharlesFrameClosure19 extends CharlesShowDialogAction {
  final CharlesFrame frame;

  CharlesFrameClosure19(CharlesFrame frame, String text) {
    super(text);
    this.frame = frame;
  }

  @Override
  public Window createDialog(ActionEvent event) {
    return new SettingsDialog(frame, "Proxy Settings", new ProxySettingsPanel().createPanel());
  }
}
