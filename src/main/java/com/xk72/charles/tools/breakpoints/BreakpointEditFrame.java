/*
 * Breakpoint editor that fills only the request side, using the AMF RPC viewer list and request
 * mode; `responsePane` is left null, so the base class's null checks skip it.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.amf.rpc.AMFRPC;
import com.xk72.charles.gui.transaction.RequestPanel;
import com.xk72.charles.gui.transaction.viewers.TransactionViewer;

import java.util.List;

public final class BreakpointEditFrame extends BreakpointEditorBase
{
  BreakpointEditFrame()
  {
    boolean requestManipulation = true;
    List<TransactionViewer> viewers = AMFRPC.getViewers(requestManipulation);
    // `viewers.get(0)` needs a non-empty viewer list, or this throws `IndexOutOfBoundsException`.
    this.requestPane = new RequestPanel(viewers, AMFRPC.getRequestMode(), viewers.get(0));
    tabs.add(requestPane.createButtonPanel(), "Edit " + requestPane.focusTable());
  }
}
