/*
 * Tool that exposes the main frame's shared advanced-repeat action under the name AdvancedRepeat,
 * adding no behaviour of its own.
 */
package com.xk72.charles.tools.repeat;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

public class AdvancedRepeatTool extends ActionOnlyCharlesTool {

  public AdvancedRepeatTool() {
    super("AdvancedRepeat");
  }

  @Override
  public Action getAction() {
    return CharlesFrame.getInstance().getActionSwitchboard().advancedRepeatAction;
  }

}
