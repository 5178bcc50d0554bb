/*
 * Turns the breakpoints tool on or off from a checkbox-style item: the SELECTED state activates
 * it, and any other state change deactivates it.
 */
package com.xk72.charles.gui;

import com.xk72.charles.gui.tools.breakpoints.IBreakpointsTool;

import java.awt.event.ItemEvent;
import java.awt.event.ItemListener;

final class BreakpointsToggleListener implements ItemListener {
  private IBreakpointsTool tool;

  BreakpointsToggleListener(IBreakpointsTool tool) {
    this.tool = tool;
  }

  @Override
  public final void itemStateChanged(ItemEvent e) {
    if (e.getStateChange() == ItemEvent.SELECTED) {
      tool.activate(true);
    }
    else {
      tool.activate(false);
    }
  }
}
