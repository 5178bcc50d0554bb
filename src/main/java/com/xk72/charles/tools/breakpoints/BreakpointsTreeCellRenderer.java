/*
 * Tree renderer for the breakpoints navigator. Each leaf holds a `BreakpointHit`. A pending hit
 * gets an upload or download icon by its side, and a completed hit gets its transaction's icon.
 * The text shows the transaction URL and the tooltip the hit's `toString()`.
 */
package com.xk72.charles.tools.breakpoints;

import com.xk72.charles.gui.IconManager;
import com.xk72.charles.gui.lib.tree.CharlesTreeCellRenderer;
import com.xk72.charles.gui.utils.IconLoader;

import java.awt.Component;

import javax.swing.JTree;
import javax.swing.tree.DefaultMutableTreeNode;

public class BreakpointsTreeCellRenderer extends CharlesTreeCellRenderer
{
  public BreakpointsTreeCellRenderer()
  {
  }


  @Override
  public Component getTreeCellRendererComponent(JTree tree, Object value, boolean selected, boolean expanded, boolean leaf, int row, boolean hasFocus)
  {
    super.getTreeCellRendererComponent(tree, value, selected, expanded, leaf, row, hasFocus);
    // Only leaves are cast to `BreakpointHit`; the model's root overrides `isLeaf` to false, so it
    // never reaches this cast.
    if (leaf)
    {
      BreakpointHit breakpointHit = (BreakpointHit) ((DefaultMutableTreeNode) value).getUserObject();
      String name;
      if(breakpointHit.isDone()){
        name = IconManager.getTransactionIcon(breakpointHit.getTransaction());
      }else{
        // type 1 is a breakpoint on the request
        name = breakpointHit.getType() == 1 ? "breakpoint_upload" : "breakpoint_download";
      }
      // A null icon name keeps the icon the superclass set.
      if(name != null)setIcon(IconLoader.getIcon(name, tree));
      // Without a transaction, the text the superclass set is kept.
      if(breakpointHit.getTransaction() != null)setText(breakpointHit.getTransaction().toUrlString());
      setToolTipText(breakpointHit.toString());
    }
    return this;
  }
}
