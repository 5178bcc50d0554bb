/*
 * Shared base for breakpoint editor frames: a tabbed area that starts with an Overview tab, above
 * a Cancel/Abort/Execute button row. Subclasses assign `requestPane`, and optionally
 * `responsePane`, and add their own tabs. `setObject` feeds the current `BreakpointHit`'s
 * transaction to every pane. Execute goes through `ExecuteListener` to `execute()`, which checks
 * the pane for the hit's side and then completes the hit and wakes threads waiting on it.
 * `responsePane` may stay null, so `setObject`, `canApply` and `refresh` test it first.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.lib.CharlesTabbedPane;
import com.xk72.charles.gui.menus.ViewMenu;
import com.xk72.charles.gui.transaction.TransactionCombinedPanel;
import com.xk72.charles.gui.transaction.frames.TransactionFrame;
import com.xk72.charles.gui.transaction.general.NamedPanel;
import com.xk72.charles.gui.transaction.general.OverviewContent;
import com.xk72.charles.gui.utils.UIUtils;
import com.xk72.charles.model.ModelNode;

import java.awt.BorderLayout;
import java.awt.Component;

import javax.swing.JButton;
import javax.swing.JPanel;
import javax.swing.JTabbedPane;

import net.miginfocom.swing.MigLayout;

import org.eclipse.jdt.annotation.NonNull;

abstract class BreakpointEditorBase extends TransactionFrame {
  private final JPanel panel;
  protected JTabbedPane tabs;
  protected TransactionCombinedPanel requestPane;
  /**
   * May remain null when a subclass edits only the request.
   */
  protected TransactionCombinedPanel responsePane;
  private final NamedPanel overviewPane;

  protected BreakpointEditorBase() {
    this.panel = new JPanel();
    panel.setLayout(new BorderLayout());
    this.tabs = new CharlesTabbedPane();
    UIUtils.configureTabs(this.tabs);
    this.overviewPane = new NamedPanel("Overview", new OverviewContent());
    tabs.add(overviewPane.getComponent(), overviewPane.getTitle());

    panel.add(tabs, BorderLayout.CENTER);
    JPanel buttonPanel = new JPanel(new MigLayout("ins r, center"));
    JButton cancelBtn = new JButton("Cancel");
    JButton abortBtn = new JButton("Abort");
    JButton executeBtn = new JButton("Execute");
    buttonPanel.add(cancelBtn, "wmin button");
    buttonPanel.add(abortBtn, "wmin button");
    buttonPanel.add(executeBtn, "wmin button");
    panel.add(buttonPanel, BorderLayout.SOUTH);

    cancelBtn.addActionListener(new EditActionListener(this));
    abortBtn.addActionListener(new AbortActionListener(this));
    executeBtn.addActionListener(new ExecuteListener(this));
    // Default-capable lets a root pane make Execute its default button, so Enter can trigger it.
    executeBtn.setDefaultCapable(true);
  }

  /**
   * Does nothing when there is no current object. If the edited pane's `createPanel()` returns
   * false, it returns early and the hit is neither completed nor notified.
   */
  final void execute() {
    BreakpointHit breakpointHit;
    if ((breakpointHit = (BreakpointHit) getCurrentObject()) != null) {
      // type 1 is a breakpoint on the request
      if (breakpointHit.getType() == 1) {
        if (!requestPane.createPanel()) {
          return;
        }
      } else {
        if (!responsePane.createPanel()) {
          return;
        }
      }
      // `notifyAll` must run while holding the hit's monitor, or it throws
      // `IllegalMonitorStateException`. `complete()` runs first, so a woken waiter sees the hit
      // already completed.
      synchronized (breakpointHit) {
        breakpointHit.complete();
        breakpointHit.notifyAll();
      }
    }
  }

  @Override
  protected final void addViewMenuItems(ViewMenu viewMenu) {
  }

  @Override
  protected final void setObject(final @NonNull Object object) {
    BreakpointHit hit = (BreakpointHit) object;
    // A one-element array holding the hit's transaction; the same array is handed to every pane.
    final @NonNull ModelNode[] nodes = new @NonNull ModelNode[]{hit.getTransaction()};
    overviewPane.setNodes(nodes);
    requestPane.setNodes(nodes);
    if (responsePane != null) responsePane.setNodes(nodes);
  }

  @Override
  public Component getComponent() {
    return this.panel;
  }

  @Override
  public boolean canApply() {
    // Checks short-circuit in order: the superclass first, then the request pane, then the
    // response pane only if it exists.
    if (!super.canApply()) return false;
    if (!requestPane.createPanel()) return false;
    if (responsePane != null && !responsePane.createPanel()) return false;
    return true;
  }

  @Override
  public void refresh() {
    super.refresh();
    requestPane.getTable();
    if (responsePane != null)
      responsePane.getTable();
  }
}
