/*
 * Tool that exposes the main frame's shared repeat action under the name Repeat, together with a
 * keyboard shortcut.
 */
package com.xk72.charles.tools.repeat;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.tools.lib.ActionOnlyCharlesTool;

import java.awt.Toolkit;
import java.awt.event.InputEvent;
import java.awt.event.KeyEvent;

import javax.swing.Action;
import javax.swing.KeyStroke;

public class RepeatTool extends ActionOnlyCharlesTool {

  public RepeatTool() {
    super("Repeat");
  }

  @Override
  public Action getAction() {
    return CharlesFrame.getInstance().getActionSwitchboard().repeatAction;
  }

  @Override
  public KeyStroke getAccelerator() {
    // Shift plus R with the platform's menu shortcut modifier, so the binding follows each
    // operating system's usual key.
    return KeyStroke.getKeyStroke(KeyEvent.VK_R, Toolkit.getDefaultToolkit().getMenuShortcutKeyMaskEx() | InputEvent.SHIFT_DOWN_MASK);
  }

}
