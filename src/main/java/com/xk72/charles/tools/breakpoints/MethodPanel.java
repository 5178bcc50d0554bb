/*
 * Location panel for the breakpoint form that puts a "Method:" label and the form's own method
 * combo in the panel it builds. It shares the combo rather than copying it, so `save()` reads this
 * selection.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.helper.LocationPanel;

import javax.swing.JLabel;
import javax.swing.JPanel;

final class MethodPanel extends LocationPanel
{
  private BreakpointsTool.MySettingsPanel.BreakpointFormPanel formPanel;

  MethodPanel(BreakpointsTool.MySettingsPanel.BreakpointFormPanel formPanel)
  {
    this.formPanel = formPanel;
  }


  @Override
  protected final void buildPanel(JPanel panel)
  {
    panel.add(new JLabel("Method:"));
    panel.add(formPanel.method, "grow 0");
  }
}
