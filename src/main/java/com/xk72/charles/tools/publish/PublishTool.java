/*
 * Tool with no behaviour of its own: it hands out the publish action held by the main frame's
 * action switchboard, under a fixed name.
 */
package com.xk72.charles.tools.publish;

import com.xk72.charles.gui.CharlesFrame;
import com.xk72.charles.tools.lib.ActionOnlyCharlesTool;

import javax.swing.Action;

public class PublishTool extends com.xk72.charles.tools.lib.ActionOnlyCharlesTool {

  public PublishTool() {
    super("Publish Gist");
  }

  @Override
  public Action getAction() {
    return CharlesFrame.getInstance().getActionSwitchboard().publishAction;
  }

}
