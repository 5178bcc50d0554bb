/*
 * Execute button listener: each click calls `execute()` on the editor frame it was built with.
 */
package com.xk72.charles.tools.breakpoints;

import java.awt.event.ActionEvent;
import java.awt.event.ActionListener;

final class ExecuteListener implements ActionListener {
  private BreakpointEditorBase frame;

  ExecuteListener(BreakpointEditorBase breakpointEditorBase) {
    this.frame = breakpointEditorBase;
  }

  @Override
  public final void actionPerformed(ActionEvent actionEvent) {
    frame.execute();
  }
}
