/*
 * Action that opens a settings dialog titled SSL Proxying Settings, owned by the frame, whose
 * content comes from a newly built SettingsPanelRegistry's panels on each createDialog call.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.actions.CharlesShowDialogAction;
import com.xk72.charles.gui.settings.SettingsDialog;
import com.xk72.charles.gui.settings.SettingsPanelRegistry;

import java.awt.Window;
import java.awt.event.ActionEvent;

class CharlesFrameClosure25 extends CharlesShowDialogAction {
  final CharlesFrame frame;

  CharlesFrameClosure25(CharlesFrame frame, String text) {
    super(text);
    this.frame = frame;
  }

  @Override
  public Window createDialog(ActionEvent event) {
    return new SettingsDialog(frame, "SSL Proxying Settings", new SettingsPanelRegistry().getPanels());
  }
}
